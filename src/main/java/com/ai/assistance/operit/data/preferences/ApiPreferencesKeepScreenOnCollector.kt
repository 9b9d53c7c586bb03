/*
 * Maps each Preferences snapshot to KEEP_SCREEN_ON; unlike the other Boolean flags here, a missing
 * key defaults to true, so it reads as enabled until a value is stored.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ApiPreferencesKeepScreenOnCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val preferences = value as Preferences
        collector.emit(preferences[ApiPreferences.KEEP_SCREEN_ON] ?: true)
    }
}
