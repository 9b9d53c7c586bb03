/*
 * Derives a flow of the part size from a Preferences flow, emitting one Int for each upstream
 * snapshot.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/** 分片大小Flow */
class PartSizeFlow(private val flow: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect { preferences ->
            val value =
                    preferences[ApiPreferences.PART_SIZE]
                            ?: 200
            // Emits 200 when the key is unset; collection ends only when the upstream flow
            // completes.
            collector.emit(value)
        }
    }
}
