/*
 * Forwards the screenshot quality from each Preferences snapshot downstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the screenshot quality, defaulting to 75
 */
class DisplayPreferencesSpecialMap14Collector(private val collector: FlowCollector<Int>) :
        FlowCollector<Preferences> {
    public override suspend fun emit(value: Preferences) {
        // A missing key gives 75; stored ints pass through with no range clamp.
        return collector.emit(value[DisplayPreferencesManager.KEY_SCREENSHOT_QUALITY] ?: 75)
    }
}
