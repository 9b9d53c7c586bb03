/*
 * Passes the chat input transparency flag from each preferences snapshot downstream, emitting
 * false while the key has never been stored.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ChatInputTransparentFlowCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val preferences = value as Preferences
        collector.emit(preferences[UserPreferencesManager.CHAT_INPUT_TRANSPARENT] ?: false)
    }
}
