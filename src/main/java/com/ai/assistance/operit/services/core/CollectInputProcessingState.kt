/*
 * Collects the service's input processing state flow with an InputProcessingStateCollector, which
 * is given this delegate, the active chat id and a new AI message reference.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.data.model.ChatMessage
import kotlin.jvm.internal.Ref

internal suspend fun MessageProcessingDelegate.collectInputProcessingState(
    service: EnhancedAIService,
    activeChatId: String?
) {
    // The reference starts with no element set, and the same reference is handed to the collector
    // for the whole collection.
    val aiMessage = Ref.ObjectRef<ChatMessage>()
    service
        .inputProcessingState
        .collect(
            InputProcessingStateCollector(
                processingDelegate = this,
                activeChatId = activeChatId,
                aiMessage = aiMessage
            )
        )
}
