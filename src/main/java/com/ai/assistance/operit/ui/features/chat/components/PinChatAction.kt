/*
 * Suspending action that sets the pinned flag of one chat to newPinned through ChatHistoryManager,
 * using the chat's id. The coroutine scope it receives is not used.
 */
package com.ai.assistance.operit.ui.features.chat.components

import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import kotlinx.coroutines.CoroutineScope

class PinChatAction(
    private val chatHistoryManager: ChatHistoryManager,
    private val targetChat: ChatHistory,
    private val newPinned: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        chatHistoryManager.updateChatPinned(targetChat.id, newPinned)
    }
}
