package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.model.InputProcessingState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/** Keeps the processing state of the AI service as the state of [activeChatId]'s turn. */
internal class InputProcessingStateCollector(
    private val processingDelegate: MessageProcessingDelegate,
    private val activeChatId: String?,
    private val aiMessage: Ref.ObjectRef<ChatMessage>
) : FlowCollector<InputProcessingState> {
    override suspend fun emit(value: InputProcessingState) {
        val chatId = activeChatId ?: return
        processingDelegate.setInputProcessingState(chatId, value)
    }
}
