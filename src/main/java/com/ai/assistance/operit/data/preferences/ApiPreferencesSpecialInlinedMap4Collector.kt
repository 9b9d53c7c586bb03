/*
 * Reads the thinking-mode boolean from each snapshot and emits it. An unset key counts as false,
 * so thinking mode is off by default.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ApiPreferencesSpecialInlinedMap4Collector(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val thinkingMode = value.get(ApiPreferences.ENABLE_THINKING_MODE) ?: false
        downstream.emit(thinkingMode)
    }
}
