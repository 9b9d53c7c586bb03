/*
 * Forwards the experimental virtual display flag from each Preferences snapshot downstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the experimental virtual display flag, defaulting to true
 */
class DisplayPreferencesSpecialMap11Collector(private val collector: FlowCollector<Boolean>) :
        FlowCollector<Preferences> {
    public override suspend fun emit(value: Preferences) {
        // A missing key yields true, so the feature reads as enabled until a value is stored.
        return collector.emit(value[DisplayPreferencesManager.KEY_ENABLE_EXPERIMENTAL_VIRTUAL_DISPLAY] ?: true)
    }
}
