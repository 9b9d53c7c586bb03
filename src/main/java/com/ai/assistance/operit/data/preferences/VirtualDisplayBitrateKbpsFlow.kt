/*
 * Presents a Preferences flow as an Int flow of the bitrate, leaving the per-snapshot mapping to
 * VirtualDisplayBitrateKbpsCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VirtualDisplayBitrateKbpsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Int> {
    /**
     * Each upstream snapshot yields exactly one emission, and repeated values are not removed.
     */
    override suspend fun collect(
        collector: FlowCollector<Int>,
    ) = upstream.collect(VirtualDisplayBitrateKbpsCollector(collector))
}
