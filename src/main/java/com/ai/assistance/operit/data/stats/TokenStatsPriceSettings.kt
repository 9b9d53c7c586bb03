/*
 * Persists user token prices in the DataStore of ApiPreferences under seven keys per storage key:
 * billing mode, currency and five prices. A provider-model price uses the provider-model as its
 * storage key; a config price uses tokenPriceConfigKey(providerModel, configId). Every write
 * clears all seven keys first, so a saved ModelPriceSettings replaces the stored one instead of
 * merging with it. Reading works back from key names: allPriceSettings scans the stored keys for
 * the known prefixes, decodes each suffix back to a storage key and splits it into provider-model
 * and config id. snapshot then regroups that list into the two maps of TokenPriceSettingsSnapshot.
 */
package com.ai.assistance.operit.data.stats

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.ai.assistance.operit.data.collects.PricingCurrency
import com.ai.assistance.operit.data.model.BillingMode
import com.ai.assistance.operit.data.preferences.ApiPreferences
import kotlinx.coroutines.flow.first

/** A price set for a provider-model everywhere, or only under one model config. */
enum class TokenStatsPriceScope { PROVIDER_MODEL, CONFIG }

/** A user price (fields not set fall back to the provider-model price, then the built-in one). */
data class TokenStatsPriceSetting(
    val scope: TokenStatsPriceScope,
    val providerModel: String,
    val configId: String?,
    val settings: ModelPriceSettings
)

/** Price fields as typed in the pricing dialog; blank fields are left unset. */
data class TokenStatsPriceDraft(
    val providerModel: String,
    val configId: String? = null,
    val billingMode: BillingMode = BillingMode.TOKEN,
    val currency: PricingCurrency = PricingCurrency.USD,
    val inputPricePerMillion: String = "",
    val cachedInputPricePerMillion: String = "",
    val outputPricePerMillion: String = "",
    val pricePerRequest: String = ""
)

/**
 * User prices, kept in [ApiPreferences] under its per provider-model price keys; a config price
 * uses the same keys under [tokenPriceConfigKey].
 */
class TokenStatsPriceManager(context: Context) {
    private val preferences = ApiPreferences.getInstance(context)

    /**
     * ApiPreferences has no key builders for the cache-write price and the currency, so they are
     * built here. Their prefixes must stay in the list that allPriceSettings scans.
     */
    private fun cacheWriteKey(key: String) =
        floatPreferencesKey("model_cache_write_price_${ApiPreferences.encodeProviderModelForKey(key)}")

    private fun currencyKey(key: String) =
        stringPreferencesKey("model_pricing_currency_${ApiPreferences.encodeProviderModelForKey(key)}")

    /**
     * A stored enum name that matches no entry reads as null, and that field falls back. Prices
     * come back from Float storage, so a saved 0.1 reads as 0.10000000149011612.
     */
    private fun read(p: Preferences, key: String) = ModelPriceSettings(
        billingMode = p[ApiPreferences.getBillingModeKey(key)]?.let { n -> BillingMode.entries.firstOrNull { it.name == n } },
        currency = p[currencyKey(key)]?.let { n -> PricingCurrency.entries.firstOrNull { it.name == n } },
        inputPricePerMillion = p[ApiPreferences.getModelInputPriceKey(key)]?.toDouble(),
        cachedInputPricePerMillion = p[ApiPreferences.getModelCachedInputPriceKey(key)]?.toDouble(),
        cacheWritePricePerMillion = p[cacheWriteKey(key)]?.toDouble(),
        outputPricePerMillion = p[ApiPreferences.getModelOutputPriceKey(key)]?.toDouble(),
        pricePerRequest = p[ApiPreferences.getPricePerRequestKey(key)]?.toDouble()
    )

    /**
     * A null configId addresses the provider-model price; any other value addresses that config's
     * own keys.
     */
    private fun storageKey(providerModel: String, configId: String?) =
        if (configId == null) providerModel else tokenPriceConfigKey(providerModel, configId)

    /** Every provider-model and config that has a user price. */
    suspend fun allPriceSettings(): List<TokenStatsPriceSetting> {
        val p = preferences.dataStore.data.first()
        // These prefixes must match the names of all seven keys that clear removes, or a stored
        // field would not be found here.
        val prefixes = listOf("billing_mode_", "model_pricing_currency_", "model_input_price_",
            "model_cached_input_price_", "model_cache_write_price_", "model_output_price_", "price_per_request_")
        // Keys that match no prefix are dropped. The sorted set merges the several fields of one
        // storage key into a single entry.
        val keys = p.asMap().keys.mapNotNull { k ->
            prefixes.firstOrNull { k.name.startsWith(it) }?.let { ApiPreferences.decodeProviderModelFromKeySuffix(k.name.removePrefix(it)) }
        }.toSortedSet()
        // Entries whose fields all read as null, such as one holding only an unknown enum name,
        // are removed by the final filter.
        return keys.map { key ->
            val providerModel = key.substringBefore('\u001F')
            val configId = key.substringAfter('\u001F', "").ifEmpty { null }
            TokenStatsPriceSetting(
                if (configId == null) TokenStatsPriceScope.PROVIDER_MODEL else TokenStatsPriceScope.CONFIG,
                providerModel, configId, read(p, key)
            )
        }.filter { it.settings.hasAnyUserSetting() }
    }

    suspend fun snapshot(): TokenPriceSettingsSnapshot {
        val all = allPriceSettings()
        // Config entries are keyed again with tokenPriceConfigKey, so both maps use the same key
        // forms that savePrice writes under.
        return TokenPriceSettingsSnapshot(
            providerModels = all.filter { it.configId == null }.associate { it.providerModel to it.settings },
            configs = all.filter { it.configId != null }
                .associate { tokenPriceConfigKey(it.providerModel, it.configId!!) to it.settings }
        )
    }

    suspend fun savePrice(providerModel: String, configId: String?, settings: ModelPriceSettings) {
        val key = storageKey(providerModel, configId)
        // Clearing inside the same edit makes the save one replace: a null field in settings
        // removes an earlier value instead of keeping it.
        preferences.dataStore.edit { p ->
            clear(p, key)
            settings.billingMode?.let { p[ApiPreferences.getBillingModeKey(key)] = it.name }
            settings.currency?.let { p[currencyKey(key)] = it.name }
            // Prices are narrowed to Float for storage and widened again in read.
            settings.inputPricePerMillion?.let { p[ApiPreferences.getModelInputPriceKey(key)] = it.toFloat() }
            settings.cachedInputPricePerMillion?.let { p[ApiPreferences.getModelCachedInputPriceKey(key)] = it.toFloat() }
            settings.cacheWritePricePerMillion?.let { p[cacheWriteKey(key)] = it.toFloat() }
            settings.outputPricePerMillion?.let { p[ApiPreferences.getModelOutputPriceKey(key)] = it.toFloat() }
            settings.pricePerRequest?.let { p[ApiPreferences.getPricePerRequestKey(key)] = it.toFloat() }
        }
    }

    /** Drops the config's own price; the provider-model price applies again. */
    suspend fun resetConfigPrice(providerModel: String, configId: String) {
        // Only the config's keys are removed; the provider-model price stays as it is.
        preferences.dataStore.edit { clear(it, storageKey(providerModel, configId)) }
    }

    /** Drops the user price of the provider-model; the built-in price applies again. */
    suspend fun restoreBuiltInPrice(providerModel: String) {
        // Only the provider-model keys are removed; prices set under its configs stay in effect.
        preferences.dataStore.edit { clear(it, providerModel) }
    }

    /**
     * Removes all seven fields of one storage key. Removing keys that are absent changes nothing.
     */
    private fun clear(p: MutablePreferences, key: String) {
        p.remove(ApiPreferences.getBillingModeKey(key))
        p.remove(currencyKey(key))
        p.remove(ApiPreferences.getModelInputPriceKey(key))
        p.remove(ApiPreferences.getModelCachedInputPriceKey(key))
        p.remove(cacheWriteKey(key))
        p.remove(ApiPreferences.getModelOutputPriceKey(key))
        p.remove(ApiPreferences.getPricePerRequestKey(key))
    }
}
