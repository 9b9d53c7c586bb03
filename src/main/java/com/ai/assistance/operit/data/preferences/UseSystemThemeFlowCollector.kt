/*
 * Maps each preference snapshot to its USE_SYSTEM_THEME Boolean and forwards it to the wrapped
 * downstream collector.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class UseSystemThemeFlowCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A snapshot lacking the key emits true, so the setting reads as on until stored
        // otherwise.
        collector.emit(value[UserPreferencesManager.USE_SYSTEM_THEME] ?: true)
    }
}
