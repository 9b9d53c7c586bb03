/*
 * Deletes a chat through the delegate's history manager and reports the Boolean outcome to
 * onResult, first starting a new chat if the deleted chat was current.
 */
package com.ai.assistance.operit.services.core

import kotlinx.coroutines.CoroutineScope

class ChatHistoryDeleter(
    private val chatId: String,
    private val delegate: ChatHistoryDelegate,
    private val onResult: (Boolean) -> Unit
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // This is checked before deleting, so the comparison uses the current ID from before the
        // deletion.
        val isCurrentChat = (chatId == delegate._currentChatId.value)
        val result = delegate.chatHistoryManager.deleteChatHistory(chatId)
        if (isCurrentChat && result) {
            delegate.createNewChat()
        }
        onResult(result)
    }
}
