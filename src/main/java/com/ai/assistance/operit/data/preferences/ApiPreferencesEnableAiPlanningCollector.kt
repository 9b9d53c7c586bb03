/*
 * Unwraps each Preferences snapshot into the ENABLE_AI_PLANNING flag and forwards it downstream,
 * using false when the key has never been written.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Flow collector that extracts whether AI planning is enabled. */
class ApiPreferencesEnableAiPlanningCollector<T>(
        private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val preferences = value as Preferences
        collector.emit(preferences[ApiPreferences.ENABLE_AI_PLANNING] ?: false)
    }
}
