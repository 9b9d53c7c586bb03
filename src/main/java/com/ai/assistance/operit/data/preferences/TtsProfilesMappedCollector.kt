/*
 * Decodes the stored TTS profile list from each preferences snapshot and forwards the decoded list
 * downstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class TtsProfilesMappedCollector(
    private val downstream: FlowCollector<List<SpeechServiceProfilesPreferences.TtsProfile>>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // When the key is absent, the null value is passed to decodeTtsProfiles unchanged.
        downstream.emit(SpeechServiceProfilesPreferences.decodeTtsProfiles(value[SpeechServiceProfilesPreferences.TTS_PROFILES]))
    }
}
