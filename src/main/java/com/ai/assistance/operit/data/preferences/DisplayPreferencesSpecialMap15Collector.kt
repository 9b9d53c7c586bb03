/*
 * Forwards the screenshot scale percent from each Preferences snapshot downstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the screenshot scale percent, defaulting to 75
 */
class DisplayPreferencesSpecialMap15Collector(private val collector: FlowCollector<Int>) :
        FlowCollector<Preferences> {
    public override suspend fun emit(value: Preferences) {
        // A missing key gives 75; stored values are emitted as is, with no range check.
        return collector.emit(value[DisplayPreferencesManager.KEY_SCREENSHOT_SCALE_PERCENT] ?: 75)
    }
}
