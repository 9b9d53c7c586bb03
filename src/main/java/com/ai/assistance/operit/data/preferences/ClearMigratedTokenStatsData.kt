/*
 * Clears migrated token, pricing and request-count statistics, plus the exchange rate, from a
 * preferences edit. Matching is by name prefix, so keys are removed for every model and provider
 * suffix.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

fun MutablePreferences.clearMigratedTokenStatsData() {
    val prefixes =
            listOf(
                    "token_input_",
                    "token_cached_input_",
                    "token_output_",
                    "request_count_",
                    "model_input_price_",
                    "model_cached_input_price_",
                    "model_cache_write_price_",
                    "model_output_price_",
                    "model_pricing_currency_",
                    "billing_mode_",
                    "price_per_request_",
                    "stats_"
            )

    // Removes the exchange rate and every key carrying one of the stats prefixes
    val shouldRemove = { key: Preferences.Key<*> ->
        key == ApiPreferences.USD_TO_CNY_EXCHANGE_RATE ||
                prefixes.any { prefix -> key.name.startsWith(prefix) }
    }
    // filter first builds a separate list of keys, so remove never runs while the keys are being
    // iterated; an empty store removes nothing.
    asMap().keys.filter(shouldRemove).forEach { remove(it) }
}
