/*
 * Reads the current TTS profile id from each preferences snapshot and forwards it to the wrapped
 * collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class CurrentTtsIdMappedCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key is forwarded as an empty string, so downstream never receives null.
        downstream.emit(value[SpeechServiceProfilesPreferences.CURRENT_TTS_PROFILE_ID] ?: "")
    }
}
