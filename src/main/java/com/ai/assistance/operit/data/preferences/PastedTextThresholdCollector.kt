/*
 * Emits the long-pasted-text threshold from each preferences snapshot, using 3000 when the key is
 * missing, one Int per snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class PastedTextThresholdCollector(private val downstream: FlowCollector<Int>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(
            value[UserPreferencesManager.LONG_PASTED_TEXT_FILE_THRESHOLD]
                ?: 3000
        )
    }
}
