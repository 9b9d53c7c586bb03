/*
 * Maps each preference snapshot to its CHAT_SETTINGS_BUTTON_END_PADDING Float and forwards it to
 * the wrapped downstream collector.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ChatSettingsButtonEndPaddingFlowCollector(private val collector: FlowCollector<Float>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A snapshot lacking the key emits 2.0f, so downstream always receives a non-null Float.
        collector.emit(value[UserPreferencesManager.CHAT_SETTINGS_BUTTON_END_PADDING] ?: 2.0f)
    }
}
