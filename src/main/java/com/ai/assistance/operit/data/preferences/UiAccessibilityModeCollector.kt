/*
 * Maps each Preferences snapshot to the UI accessibility mode flag for the downstream collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UiAccessibilityModeCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key is read as false.
        downstream.emit(value[UserPreferencesManager.KEY_UI_ACCESSIBILITY_MODE] ?: false)
    }
}
