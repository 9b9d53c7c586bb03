/*
 * Loads a slice of a chat's messages by inclusive 0-based positions in ascending or descending
 * order. The positions become an offset and count for the DAO, and the results go to
 * hydrateMessages. Errors are logged and yield an empty list.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.util.AppLogger

/**按区间加载聊天消息（ASC/DESC，默认 ASC）。
     *
     * @param start 起始索引（含，0-based）
     * @param end 结束索引（含，0-based）
     */

internal suspend fun ChatHistoryManager.loadChatMessagesRange(
    chatId: String,
    start: Int,
    end: Int,
    order: String? = "asc"
): List<ChatMessage> {
    return try {
        val normalized = order?.trim()?.lowercase()
        val offset = start
        // Both ends are inclusive, so start 10 and end 19 give a limit of 10.
        val limit = end - start + 1
        val messages =
            when (normalized) {
                "desc" -> chatContentDao.getMessagesForChatDescRange(chatId, offset, limit)
                else -> chatContentDao.getMessagesForChatAscRange(chatId, offset, limit)
            }
        hydrateMessages(chatId, messages)
    } catch (e: Exception) {
        AppLogger.e("ChatHistoryManager", "按区间加载聊天消息失败", e)
        emptyList()
    }
}
