/*
 * Forwards the chat button end padding from each Preferences snapshot, using 2.0f when nothing is
 * stored, so collectors always receive a Float.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ButtonEndPaddingCollector(private val collector: FlowCollector<Float>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val padding = value[UserPreferencesManager.CHAT_SETTINGS_BUTTON_END_PADDING] ?: 2.0f
        collector.emit(padding)
    }
}
