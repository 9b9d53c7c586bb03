/*
 * Reads THEME_MODE from each Preferences snapshot and emits it, substituting "light" when no value
 * is stored, with one emission per snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ThemeModeFlowCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferencesManager.THEME_MODE] ?: "light")
    }
}
