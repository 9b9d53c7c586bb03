/*
 * Exposes ENABLE_THINKING_MODE as a Boolean flow; each collect call subscribes to the wrapped
 * Preferences flow through the thinking-mode collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ApiPreferencesEnableThinkingModeFlow(
    private val flow: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ApiPreferencesEnableThinkingModeCollector(collector))
    }
}
