/*
 * Reads the keep-screen-on boolean from each snapshot and emits it. An unset key counts as true,
 * so the screen stays on by default.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ApiPreferencesSpecialInlinedMap3Collector(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val keepScreenOn = value.get(ApiPreferences.KEEP_SCREEN_ON) ?: true
        downstream.emit(keepScreenOn)
    }
}
