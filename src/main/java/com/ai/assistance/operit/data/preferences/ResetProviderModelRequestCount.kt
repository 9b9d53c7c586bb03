/*
 * Sets one provider model's request count to zero, storing an explicit 0 rather than removing the
 * key.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

@Suppress("unused")
internal suspend fun ApiPreferences.resetProviderModelRequestCount(
    preferences: MutablePreferences,
    providerModel: String,
) {
    val key = ApiPreferences.getRequestCountKey(providerModel)
    preferences[key] = 0
}
