/*
 * Emits KEY_ON_COLOR_MODE for every snapshot, or "auto" when unset, and repeats an unchanged value
 * because the code never removes duplicates.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class OnColorModeFlowCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferencesManager.KEY_ON_COLOR_MODE] ?: "auto")
    }
}
