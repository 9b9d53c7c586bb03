/*
 * Wraps a collector so each received Preferences value is reduced to the custom colors flag,
 * defaulting to false when unset.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UseCustomColorsFlowCollector(private val downstream: FlowCollector<Boolean>) :
        FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[UserPreferencesManager.USE_CUSTOM_COLORS] ?: false)
    }
}
