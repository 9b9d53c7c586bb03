/*
 * Maps each preferences snapshot to the app language setting and forwards it downstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesManagerSpecialMap1Collector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key yields "system", and equal values from successive snapshots are emitted
        // again.
        val result = value[UserPreferencesManager.APP_LANGUAGE] ?: "system"
        collector.emit(result)
    }
}
