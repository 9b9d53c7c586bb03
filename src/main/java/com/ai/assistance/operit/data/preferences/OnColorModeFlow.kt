/*
 * Adapts a Preferences flow into a String flow by collecting the source with an
 * OnColorModeFlowCollector wrapped around the caller's collector on each collect.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OnColorModeFlow(private val sourceFlow: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        sourceFlow.collect(OnColorModeFlowCollector(collector))
    }
}
