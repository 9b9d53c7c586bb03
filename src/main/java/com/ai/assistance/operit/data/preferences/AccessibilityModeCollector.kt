/*
 * Maps each Preferences snapshot to the accessibility-mode flag and forwards it to the wrapped
 * collector, using false when the key has never been stored.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AccessibilityModeCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val isAccessibility = value[UserPreferencesManager.KEY_UI_ACCESSIBILITY_MODE] ?: false
        collector.emit(isAccessibility)
    }
}
