/*
 * Adapts a Preferences flow into a Boolean flow: each collect call subscribes upstream and routes
 * every snapshot through the AI-planning collector, keeping no state between collections.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** A flow that provides the ENABLE_AI_PLANNING setting. */
class ApiPreferencesEnableAiPlanningFlow(
        private val flow: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ApiPreferencesEnableAiPlanningCollector<Preferences>(collector))
    }
}
