/*
 * Turns each Preferences snapshot into the chat style string and forwards it to the wrapped
 * collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Internal collector for chat style */
internal class ChatStyleCollector(private val collector: FlowCollector<String>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Without a stored value the style is "cursor"; stored strings pass through unchecked.
        val style = value[UserPreferencesManager.CHAT_STYLE] ?: "cursor"
        collector.emit(style)
    }
}
