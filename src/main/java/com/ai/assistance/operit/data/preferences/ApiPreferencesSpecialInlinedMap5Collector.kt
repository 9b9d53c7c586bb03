/*
 * Reads the memory auto-update boolean from each snapshot and emits it. An unset key counts as
 * true, so auto-update is on by default.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ApiPreferencesSpecialInlinedMap5Collector(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val memoryAutoUpdate = value.get(ApiPreferences.ENABLE_MEMORY_AUTO_UPDATE) ?: true
        downstream.emit(memoryAutoUpdate)
    }
}
