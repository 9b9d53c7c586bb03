/*
 * Exposes ENABLE_THINKING_GUIDANCE as a Boolean flow by collecting the wrapped Preferences flow
 * through the thinking-guidance collector on each collect call.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ApiPreferencesEnableThinkingGuidanceFlow(
    private val flow: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ApiPreferencesEnableThinkingGuidanceCollector(collector))
    }
}
