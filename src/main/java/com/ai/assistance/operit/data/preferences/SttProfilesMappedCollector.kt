/*
 * Decodes the stored STT profile list from each preferences snapshot and forwards the decoded list
 * downstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SttProfilesMappedCollector(
    private val downstream: FlowCollector<List<SpeechServiceProfilesPreferences.SttProfile>>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // When the key is absent, the null value is passed to decodeSttProfiles unchanged.
        downstream.emit(SpeechServiceProfilesPreferences.decodeSttProfiles(value[SpeechServiceProfilesPreferences.STT_PROFILES]))
    }
}
