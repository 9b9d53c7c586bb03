/*
 * Extracts the virtual display bitrate in kbps from each Preferences snapshot for the downstream
 * Int collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class VirtualDisplayBitrateKbpsCollector(
    private val downstream: FlowCollector<Int>,
) : FlowCollector<Preferences> {
    /**
     * A missing key emits 3000, and stored values are not range-checked.
     */
    override suspend fun emit(value: Preferences) = downstream.emit(
        value[DisplayPreferencesManager.KEY_VIRTUAL_DISPLAY_BITRATE_KBPS] ?: 3000
    )
}
