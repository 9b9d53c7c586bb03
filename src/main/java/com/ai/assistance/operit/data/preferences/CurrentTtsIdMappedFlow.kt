/*
 * Turns a preferences flow into a flow of current TTS profile ids, mapping each snapshot as it is
 * collected.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CurrentTtsIdMappedFlow(
    private val upstream: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call gets its own mapping collector around the caller's collector, and
        // emissions pass through one for one.
        upstream.collect(CurrentTtsIdMappedCollector(collector))
    }
}
