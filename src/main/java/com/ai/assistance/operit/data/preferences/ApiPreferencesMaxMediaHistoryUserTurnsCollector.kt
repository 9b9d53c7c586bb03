/*
 * Reads MAX_MEDIA_HISTORY_USER_TURNS from each Preferences snapshot and emits it, using 1 when the
 * key is unset; stored values pass through unchanged, including zero or negatives.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ApiPreferencesMaxMediaHistoryUserTurnsCollector<T>(
    private val collector: FlowCollector<Int>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val preferences = value as Preferences
        collector.emit(preferences[ApiPreferences.MAX_MEDIA_HISTORY_USER_TURNS] ?: 1)
    }
}
