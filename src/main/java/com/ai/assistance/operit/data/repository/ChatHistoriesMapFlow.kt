/*
 * Builds a cold flow that maps every chat-history list from the upstream flow through the manager
 * before delivery.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.ChatHistory

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChatHistoriesMapFlow(
    private val upstream: Flow<List<ChatHistory>>,
    private val manager: ChatHistoryManager
) : Flow<List<ChatHistory>> {
    override suspend fun collect(collector: FlowCollector<List<ChatHistory>>) {
        // Each collect call makes a new mapping collector, so separate collections map
        // independently.
        upstream.collect(ChatHistoriesMapCollector(collector, manager))
    }
}
