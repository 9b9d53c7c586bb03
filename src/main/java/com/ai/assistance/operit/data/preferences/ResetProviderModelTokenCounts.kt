/*
 * Zeroes one provider model's input, cached input and output token counts and its request count,
 * leaving other models' counters unchanged.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

@Suppress("unused")
internal suspend fun ApiPreferences.resetProviderModelTokenCounts(
    preferences: MutablePreferences,
    providerModel: String,
) {
    preferences[ApiPreferences.getTokenInputKey(providerModel)] = 0
    preferences[ApiPreferences.getTokenCachedInputKey(providerModel)] = 0
    preferences[ApiPreferences.getTokenOutputKey(providerModel)] = 0
    preferences[ApiPreferences.getRequestCountKey(providerModel)] = 0
}
