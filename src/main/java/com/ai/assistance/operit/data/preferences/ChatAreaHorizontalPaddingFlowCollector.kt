/*
 * Maps each preference snapshot to its CHAT_AREA_HORIZONTAL_PADDING Float and forwards it to the
 * wrapped downstream collector.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ChatAreaHorizontalPaddingFlowCollector(private val collector: FlowCollector<Float>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A snapshot without the key emits 16.0f instead of null, so downstream never sees a
        // missing value.
        collector.emit(value[UserPreferencesManager.CHAT_AREA_HORIZONTAL_PADDING] ?: 16.0f)
    }
}
