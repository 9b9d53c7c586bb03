/*
 * Filters a nullable chat-id flow down to non-null ids unequal to the fixed previous id; repeated
 * new ids still pass through.
 */
package com.ai.assistance.operit.ui.features.chat.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class NewChatIdFlow(
    private val upstream: Flow<String?>,
    private val previousChatId: String?
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(NewChatIdFilterCollector(collector, previousChatId))
    }
}
