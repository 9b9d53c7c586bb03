/*
 * Presents a preferences flow as a flow of decoded STT profile lists, decoding once for every
 * upstream emission.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SttProfilesMappedFlow(
    private val upstream: Flow<Preferences>
) : Flow<List<SpeechServiceProfilesPreferences.SttProfile>> {
    override suspend fun collect(collector: FlowCollector<List<SpeechServiceProfilesPreferences.SttProfile>>) {
        // There is no buffering or deduplication, so equal lists from successive snapshots are
        // each emitted.
        upstream.collect(SttProfilesMappedCollector(collector))
    }
}
