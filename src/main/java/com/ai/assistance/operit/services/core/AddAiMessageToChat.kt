/*
 * Adds the AI message held in the shared reference to the chat named by chatId, and does nothing
 * when chatId is null.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ChatMessage
import kotlin.jvm.internal.Ref

/** 如果chatId不为空，将AI消息添加到聊天中 */
internal suspend fun MessageProcessingDelegate.addAiMessageToChat(
    chatId: String?,
    aiMessage: Ref.ObjectRef<ChatMessage>
) {
    if (chatId != null) {
        addMessageToChat(chatId, aiMessage.element)
    }
}
