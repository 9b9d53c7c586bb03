/*
 * Suspends until the delegate's chat history list contains a chat with the new chat's ID, then
 * returns that whole list.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ChatHistory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

private class ChatHistoryDelegateCreateNewChatLoader(
    private val delegate: ChatHistoryDelegate,
    private val newChat: ChatHistory
) {
    suspend operator fun invoke(scope: CoroutineScope): List<ChatHistory> {
        return delegate._chatHistories.first { it.any { chat -> chat.id == newChat.id } }
    }
}
