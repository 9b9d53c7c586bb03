/*
 * Maps each preference snapshot to its FONT_SCALE Float and forwards it to the wrapped downstream
 * collector.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class FontScaleFlowCollector(private val collector: FlowCollector<Float>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A snapshot lacking the key emits 1.0f, so downstream always receives a non-null scale.
        collector.emit(value[UserPreferencesManager.FONT_SCALE] ?: 1.0f)
    }
}
