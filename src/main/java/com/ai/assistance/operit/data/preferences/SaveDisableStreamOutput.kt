/*
 * Writes the given flag to the disable-stream-output preferences key when invoked, so false is
 * stored rather than the key being cleared.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class SaveDisableStreamOutput(private val isDisabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
            preferences[ApiPreferences.DISABLE_STREAM_OUTPUT] = isDisabled
        }
}
