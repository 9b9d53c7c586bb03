/*
 * Compares two chat histories for sorting by message count, by creation time, or by update time
 * for any other sortBy value; the sign of the result follows the usual Comparator rule.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import com.ai.assistance.operit.data.model.ChatHistory

fun StandardChatManagerTool.compareChatHistories(
    sortBy: String,
    sortOrder: String,
    messageCounts: Map<String, Int>,
    a: ChatHistory,
    b: ChatHistory
): Int {
    // A chat missing from messageCounts counts as 0 messages, and the count passes through its
    // string form into toSortableNumber.
    val firstValue =
            when (sortBy) {
                "messageCount" ->
                        toSortableNumber((messageCounts[a.id] ?: 0).toString())
                "createdAt" -> toEpochMillis(a.createdAt)
                else -> toEpochMillis(a.updatedAt)
            }
    val secondValue =
            when (sortBy) {
                "messageCount" ->
                        toSortableNumber((messageCounts[b.id] ?: 0).toString())
                "createdAt" -> toEpochMillis(b.createdAt)
                else -> toEpochMillis(b.updatedAt)
            }
    // Any sortOrder other than "asc" swaps the operands, so counts 3 and 5 with "desc" give a
    // positive result and b sorts first.
    return if (sortOrder == "asc") firstValue.compareTo(secondValue) else secondValue.compareTo(firstValue)
}
