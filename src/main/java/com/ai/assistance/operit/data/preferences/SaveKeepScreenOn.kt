/*
 * Writes the given flag to the keep-screen-on preferences key when invoked; false is saved
 * explicitly, not removed.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class SaveKeepScreenOn(private val isEnabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
            preferences[ApiPreferences.KEEP_SCREEN_ON] = isEnabled
        }
}
