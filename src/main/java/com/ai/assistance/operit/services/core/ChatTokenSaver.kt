/*
 * Saves token counts for a chat through the delegate's history manager, using chatIdOverride when
 * given and the current chat otherwise.
 */
package com.ai.assistance.operit.services.core

import kotlinx.coroutines.CoroutineScope

class ChatTokenSaver(
    private val chatIdOverride: String?,
    private val delegate: ChatHistoryDelegate,
    private val inputTokens: Int,
    private val outputTokens: Int,
    private val actualContextWindowSize: Int
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val chatId = chatIdOverride ?: delegate._currentChatId.value
        if (chatId == null) return
        // The write is skipped only when the message list is empty and all three counts are zero,
        // so an empty chat with 0/0/0 is left untouched.
        if (delegate._chatHistory.value.isNotEmpty() ||
            inputTokens != 0 ||
            outputTokens != 0 ||
            actualContextWindowSize != 0
        ) {
            delegate.chatHistoryManager.updateChatTokenCounts(
                chatId,
                inputTokens,
                outputTokens,
                actualContextWindowSize
            )
        }
    }
}
