/*
 * Wraps a downstream collector so that each list of chat histories it receives is first passed
 * through the manager's loadChatHistories, and only the resulting list is forwarded.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.ChatHistory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class ChatHistoriesMapCollector(
    private val downstream: FlowCollector<List<ChatHistory>>,
    private val manager: ChatHistoryManager
) : FlowCollector<List<ChatHistory>> {
    override suspend fun emit(value: List<ChatHistory>) {
        // Mapping runs on the IO dispatcher before passing the result downstream
        val chatHistories = withContext(Dispatchers.IO) { this@ChatHistoriesMapCollector.manager.loadChatHistories(value) }
        // Because withContext has already returned here, the downstream emit runs back in the
        // collector's own context rather than on the IO dispatcher.
        this.downstream.emit(chatHistories)
    }
}
