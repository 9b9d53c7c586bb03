/*
 * Pages backwards through a chat's messages in descending order and passes them to
 * hydrateMessages. With a timestamp cursor it reads the newest limit messages strictly older than
 * the cursor; without one it reads the newest limit messages. Failures are logged and return an
 * empty list.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.util.AppLogger

/**按时间戳倒序分页加载。
     * - beforeTimestampExclusive=null: 读取最新的 limit 条（[DESC]）。
     * - beforeTimestampExclusive!=null: 读取 timestamp < beforeTimestampExclusive 的最近 limit 条（[DESC]）。
     */

internal suspend fun ChatHistoryManager.loadChatMessagesDesc(
    chatId: String,
    beforeTimestampExclusive: Long? = null,
    limit: Int
): List<ChatMessage> {
    return try {
        val messages =
            if (beforeTimestampExclusive != null) {
                // Passing the oldest timestamp of the previous page fetches the next older page
                // without repeating that message.
                chatContentDao.getMessagesForChatBeforeTimestampExclusiveDesc(
                    chatId,
                    beforeTimestampExclusive,
                    limit
                )
            } else {
                chatContentDao.getMessagesForChatDesc(chatId, limit)
            }
        hydrateMessages(chatId, messages)
    } catch (e: Exception) {
        AppLogger.e("ChatHistoryManager", "按倒序分页加载聊天消息失败", e)
        emptyList()
    }
}
