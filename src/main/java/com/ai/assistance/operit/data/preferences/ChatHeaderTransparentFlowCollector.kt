/*
 * Turns each preferences snapshot into the chat header transparency flag, emitting false when the
 * key is absent; a value that is not Preferences fails the cast.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ChatHeaderTransparentFlowCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val preferences = value as Preferences
        collector.emit(preferences[UserPreferencesManager.CHAT_HEADER_TRANSPARENT] ?: false)
    }
}
