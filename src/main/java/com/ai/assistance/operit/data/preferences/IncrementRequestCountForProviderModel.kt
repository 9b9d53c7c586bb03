/*
 * Adds one to a provider model's stored request count in the given mutable preferences.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

@Suppress("unused")
internal suspend fun ApiPreferences.incrementRequestCountForProviderModel(
    preferences: MutablePreferences,
    providerModel: String,
) {
    val key = ApiPreferences.getRequestCountKey(providerModel)
    // A missing key counts as zero, so the first call stores 1.
    val currentCount = preferences[key] ?: 0
    preferences[key] = currentCount + 1
}
