/*
 * Maps each preference snapshot to its SYSTEM_FONT_NAME String and forwards it to the wrapped
 * downstream collector.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class FontNameFlowCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A snapshot lacking the key emits the literal "default", so downstream never receives
        // null.
        collector.emit(value[UserPreferencesManager.SYSTEM_FONT_NAME] ?: "default")
    }
}
