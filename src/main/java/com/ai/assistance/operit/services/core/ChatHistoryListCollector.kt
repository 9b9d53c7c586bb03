/*
 * Copies each emitted chat history list into the delegate's _chatHistories state, replacing the
 * previous list wholesale.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ChatHistory

import kotlinx.coroutines.flow.FlowCollector

class ChatHistoryListCollector(
    private val delegate: ChatHistoryDelegate
) : FlowCollector<List<ChatHistory>> {
    override suspend fun emit(value: List<ChatHistory>) {
        delegate._chatHistories.value = value
    }
}
