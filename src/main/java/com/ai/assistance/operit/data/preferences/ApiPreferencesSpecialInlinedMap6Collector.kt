/*
 * Reads the auto-read boolean from each snapshot and emits it. An unset key counts as false, so
 * auto-read is off by default.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ApiPreferencesSpecialInlinedMap6Collector(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val autoRead = value.get(ApiPreferences.ENABLE_AUTO_READ) ?: false
        downstream.emit(autoRead)
    }
}
