/*
 * Exposes a Preferences flow as a Float flow, where each collect call collects the source again
 * through an AvatarCornerRadiusFlowCollector around the caller's collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AvatarCornerRadiusFlow(private val sourceFlow: Flow<Preferences>) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        sourceFlow.collect(AvatarCornerRadiusFlowCollector(collector))
    }
}
