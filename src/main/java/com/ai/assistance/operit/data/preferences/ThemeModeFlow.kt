/*
 * Wraps a Preferences flow as a String flow, and every collect call collects the source through a
 * new ThemeModeFlowCollector for that caller.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ThemeModeFlow(private val sourceFlow: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        sourceFlow.collect(ThemeModeFlowCollector(collector))
    }
}
