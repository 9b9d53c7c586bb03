package com.ai.assistance.operit.services.core

import kotlinx.coroutines.launch

/** Token counts of the chats: stored with the chat, and the current chat's counts kept in state. */
class TokenStatsDelegate(private val chatHistoryDelegate: ChatHistoryDelegate) {
    /** Stores a chat's input and output tokens and the size of its context window. */
    fun setTokenCounts(chatId: String, inputTokens: Int, outputTokens: Int, windowSize: Int) {
        chatHistoryDelegate.coroutineScope.launch {
            chatHistoryDelegate.chatHistoryManager.updateChatTokenCounts(chatId, inputTokens, outputTokens, windowSize)
        }
    }
}
