/*
 * Stores a chosen locked state for a single chat through the chat history manager.
 */
package com.ai.assistance.operit.ui.features.chat.components

import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.data.repository.ChatHistoryManager

internal class ChatHistoryLockUpdater(
    private val chatHistoryManager: ChatHistoryManager, private val targetChat: ChatHistory, private val newLocked: Boolean
) {
    suspend fun update() {
        // Only the chat's id reaches the manager, not the whole history object.
        chatHistoryManager.updateChatLocked(targetChat.id, newLocked)
    }
}
