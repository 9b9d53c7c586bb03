/*
 * Converts each emitted list of chat entities into chat histories and forwards it to the wrapped
 * collector, with one downstream emit per source list.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.ChatEntity
import com.ai.assistance.operit.data.model.ChatHistory
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.flow.FlowCollector

class BranchesFlowCollector(
    private val collector: FlowCollector<List<ChatHistory>>
) : FlowCollector<List<ChatEntity>> {
    override suspend fun emit(value: List<ChatEntity>) {
        // Histories built here always carry an empty message list. Epoch-millisecond timestamps
        // become local date-times in the device's default zone, so 0 becomes 1970-01-01T00:00
        // shifted by that zone's offset. An empty entity list is forwarded as an empty list.
        collector.emit(value.map { entity ->
            ChatHistory(
                id = entity.id,
                title = entity.title,
                messages = emptyList(),
                createdAt = Instant.ofEpochMilli(entity.createdAt).atZone(ZoneId.systemDefault()).toLocalDateTime(),
                updatedAt = Instant.ofEpochMilli(entity.updatedAt).atZone(ZoneId.systemDefault()).toLocalDateTime(),
                inputTokens = entity.inputTokens,
                outputTokens = entity.outputTokens,
                currentWindowSize = entity.currentWindowSize,
                group = entity.group,
                displayOrder = entity.displayOrder,
                workspace = entity.workspace,
                parentChatId = entity.parentChatId,
                characterCardName = entity.characterCardName,
                characterGroupId = entity.characterGroupId,
                locked = entity.locked,
                pinned = entity.pinned
            )
        })
    }
}
