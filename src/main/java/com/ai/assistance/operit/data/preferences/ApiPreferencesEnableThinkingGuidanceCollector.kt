/*
 * Turns each Preferences snapshot into the ENABLE_THINKING_GUIDANCE flag, emitting false when the
 * key is absent, one Boolean per upstream snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ApiPreferencesEnableThinkingGuidanceCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val preferences = value as Preferences
        collector.emit(preferences[ApiPreferences.ENABLE_THINKING_GUIDANCE] ?: false)
    }
}
