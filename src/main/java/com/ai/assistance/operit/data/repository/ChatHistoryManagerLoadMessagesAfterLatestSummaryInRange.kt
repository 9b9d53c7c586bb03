/*
 * Loads a chat's messages from its latest summary onward, optionally cut off at a timestamp. It
 * first asks messageDao for the summary timestamp, then asks chatContentDao for ascending rows
 * from that point within the same bounds. hydrateMessages turns those rows into ChatMessage
 * objects.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.util.AppLogger

suspend fun ChatHistoryManager.loadMessagesAfterLatestSummaryInRange(
        chatId: String,
        beforeTimestampExclusive: Long? = null,
        upToTimestampInclusive: Long? = null
    ): List<ChatMessage> {
        try {
            val summaryTimestamp =
                when {
                    // If both bounds are given, the exclusive bound wins, because it is checked
                    // first.
                    beforeTimestampExclusive != null ->
                        messageDao.getLatestSummaryTimestampBefore(chatId, beforeTimestampExclusive)
                    upToTimestampInclusive != null ->
                        messageDao.getLatestSummaryTimestampUpTo(chatId, upToTimestampInclusive)
                    else -> messageDao.getLatestSummaryTimestamp(chatId)
                }
            val content =
                chatContentDao.getMessagesForChatInRangeAsc(
                    chatId,
                    summaryTimestamp,
                    beforeTimestampExclusive,
                    upToTimestampInclusive
                )
            return hydrateMessages(chatId, content)
        } catch (e: Exception) {
            AppLogger.e("ChatHistoryManager", "按总结窗口加载聊天消息失败", e)
            // Any failure is logged and yields an empty list, so callers see the same result as
            // for a chat with no messages.
            return emptyList()
        }
    }
