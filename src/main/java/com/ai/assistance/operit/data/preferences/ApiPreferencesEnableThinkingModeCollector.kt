/*
 * Maps each Preferences snapshot to the ENABLE_THINKING_MODE flag and emits it, falling back to
 * false when the key has not been stored.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ApiPreferencesEnableThinkingModeCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val preferences = value as Preferences
        collector.emit(preferences[ApiPreferences.ENABLE_THINKING_MODE] ?: false)
    }
}
