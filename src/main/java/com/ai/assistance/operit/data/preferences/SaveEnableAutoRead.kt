/*
 * Writes the given flag to the auto-read preferences key when invoked; false is stored explicitly,
 * not removed.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class SaveEnableAutoRead(private val isEnabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
            preferences[ApiPreferences.ENABLE_AUTO_READ] = isEnabled
        }
}
