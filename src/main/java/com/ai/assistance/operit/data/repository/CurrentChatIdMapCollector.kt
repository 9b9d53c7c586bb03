/*
 * Turns each Preferences snapshot from upstream into the stored current chat id, forwarding null
 * whenever the key is absent from that snapshot.
 */
package com.ai.assistance.operit.data.repository

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class CurrentChatIdMapCollector(
    private val downstream: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val key = ChatHistoryManager.PreferencesKeys.CURRENT_CHAT_ID
        downstream.emit(value.get(key))
    }
}
