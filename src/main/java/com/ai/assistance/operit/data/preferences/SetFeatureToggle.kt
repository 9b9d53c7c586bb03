/*
 * Saves one feature toggle through the shared preferences instance, passing the key through
 * unchanged.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context

suspend fun ApiPreferences.Companion.setFeatureToggle(
        context: Context,
        normalized: String,
        enabled: Boolean
) {
    ApiPreferences.getInstance(context).saveFeatureToggle(normalized, enabled)
}
