/*
 * Wraps a Preferences flow so that each collect call runs the source through a fresh
 * PitchCollector, giving one pitch per snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PitchFlow(
    private val sourceFlow: Flow<Preferences>
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        sourceFlow.collect(PitchCollector(collector))
    }
}
