/*
 * Loads a chat's messages from the DAO in ascending or descending order, optionally capped by a
 * limit, and passes them to hydrateMessages; any exception is logged and gives an empty list.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.util.AppLogger

/**ASC/DESC 支持（默认 ASC）。
     * @param chatId 聊天历史ID*/

internal suspend fun ChatHistoryManager.loadChatMessages(
    chatId: String,
    limit: Int? = null,
    order: String? = "asc"
): List<ChatMessage> {
    return try {
        // Order is trimmed and lowercased, so " DESC " selects descending; null or any other text
        // falls through to ascending.
        val normalized = order?.trim()?.lowercase()
        // A limit below 1 is raised to 1, so 0 or -5 becomes 1; a null limit loads every message.
        val safeLimit = limit?.let { if (it < 1) 1 else it }
        val messages = when (normalized) {
            "desc" -> {
                if (safeLimit != null) {
                    chatContentDao.getMessagesForChatDesc(chatId, safeLimit)
                } else {
                    chatContentDao.getMessagesForChat(chatId).asReversed()
                }
            }
            else -> {
                if (safeLimit != null) {
                    chatContentDao.getMessagesForChatAsc(chatId, safeLimit)
                } else {
                    chatContentDao.getMessagesForChat(chatId)
                }
            }
        }
        hydrateMessages(chatId, messages)
    } catch (e: Exception) {
        AppLogger.e("ChatHistoryManager", "加载聊天消息失败", e)
        emptyList()
    }
}
