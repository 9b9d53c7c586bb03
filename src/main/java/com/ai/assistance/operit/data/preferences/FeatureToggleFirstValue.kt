/*
 * Reads a feature toggle once by taking the first value from the shared instance's toggle flow.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context

import kotlinx.coroutines.flow.first

suspend fun ApiPreferences.Companion.featureToggleFirstValue(
        context: Context,
        normalized: String,
        defaultValue: Boolean
): Boolean {
    return ApiPreferences.getInstance(context).featureToggleFlow(normalized, defaultValue).first()
}
