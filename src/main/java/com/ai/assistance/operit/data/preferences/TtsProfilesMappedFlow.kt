/*
 * Presents a preferences flow as a flow of decoded TTS profile lists, decoding once for every
 * upstream emission.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TtsProfilesMappedFlow(
    private val upstream: Flow<Preferences>
) : Flow<List<SpeechServiceProfilesPreferences.TtsProfile>> {
    override suspend fun collect(collector: FlowCollector<List<SpeechServiceProfilesPreferences.TtsProfile>>) {
        // There is no buffering or deduplication, so equal lists from successive snapshots are
        // each emitted.
        upstream.collect(TtsProfilesMappedCollector(collector))
    }
}
