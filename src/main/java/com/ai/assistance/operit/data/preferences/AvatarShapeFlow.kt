/*
 * Presents a Preferences flow as a String flow, and nothing is read until collect runs the source
 * through AvatarShapeFlowCollector for that caller.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AvatarShapeFlow(private val sourceFlow: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        sourceFlow.collect(AvatarShapeFlowCollector(collector))
    }
}
