/*
 * Holds an entity list and converts it into chat histories only when invoked.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.ChatEntity
import com.ai.assistance.operit.data.model.ChatHistory

class ChatHistoriesMapper(
    private val chatEntities: List<ChatEntity>,
    private val manager: ChatHistoryManager
) : () -> List<ChatHistory> {
    override fun invoke(): List<ChatHistory> {
        // Each call rebuilds the list through the manager and keeps entity order.
        return chatEntities.map { manager.toChatHistory(it) }
    }
}
