/*
 * Stores the last measured size of each AI chat message, keyed by its timestamp, so a later mount
 * can start from that size instead of an unknown height; the composable keeps one instance across
 * recompositions and, on each recomposition, drops every entry whose timestamp no longer belongs
 * to an AI message.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.IntSize
import com.ai.assistance.operit.data.model.ChatMessage
import java.util.concurrent.ConcurrentHashMap

/** 为 AI 消息保存每个时间戳的内容尺寸，下一次挂载尚不可估高节点的首帧。 */
class ChatMessageHeightMemory internal constructor() {
    private val sizes = ConcurrentHashMap<Long, IntSize>()

    internal fun remember(timestamp: Long, width: Int, height: Int) {
        // Zero or negative sizes are skipped, so an unlaid-out pass never replaces a real
        // measurement.
        if (width > 0 && height > 0) sizes[timestamp] = IntSize(width, height)
    }

    internal fun measuredHeight(timestamp: Long): Int? = sizes[timestamp]?.height
    internal fun estimatedSize(timestamp: Long): ChatHistoryItemSize? {
        val size = sizes[timestamp] ?: return null
        return ChatHistoryItemSize(
            width = size.width,
            height = size.height,
            precision = ChatHistorySizePrecision.LAST_MEASURED
        )
    }

    internal fun prune(activeTimestamps: Set<Long>) {
        sizes.keys.removeIf { it !in activeTimestamps }
    }
}

@Composable
fun rememberChatMessageHeightMemory(messages: List<ChatMessage>): ChatMessageHeightMemory {
    val memory = remember { ChatMessageHeightMemory() }
    val aiMessages = messages.asSequence()
        .filter { it.sender == "ai" }
    val activeAiTimestamps = remember {
        { message: ChatMessage -> message.timestamp }
    }
    // With no AI messages, the set is empty and every stored size is removed.
    memory.prune(aiMessages.map(activeAiTimestamps).toSet())
    return memory
}
