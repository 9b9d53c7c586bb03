/*
 * Maps each preference snapshot to its CUSTOM_FONT_PATH value and forwards it to the wrapped
 * downstream collector.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class CustomFontPathFlowCollector(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // No default is applied, so a snapshot without the key emits null downstream.
        collector.emit(value[UserPreferencesManager.CUSTOM_FONT_PATH])
    }
}
