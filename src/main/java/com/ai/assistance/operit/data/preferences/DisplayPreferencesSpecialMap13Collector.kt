/*
 * Forwards the stored screenshot format from each Preferences snapshot downstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the screenshot format, defaulting to "JPG"
 */
class DisplayPreferencesSpecialMap13Collector(private val collector: FlowCollector<String>) :
        FlowCollector<Preferences> {
    public override suspend fun emit(value: Preferences) {
        // A missing key gives "JPG"; stored strings pass through unchecked, so any text may reach
        // collectors.
        return collector.emit(value[DisplayPreferencesManager.KEY_SCREENSHOT_FORMAT] ?: "JPG")
    }
}
