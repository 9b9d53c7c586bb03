/*
 * Returns the ids of chats whose messages match a query, with duplicates removed; errors yield an
 * empty set.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.util.AppLogger

suspend fun ChatHistoryManager.searchChatIdsByContent(query: String): Set<String> {
        return try {
            if (query.isBlank()) {
                // A blank query returns early without querying the database.
                return emptySet()
            }
            // The backslash is escaped first, so the escapes added for % and _ are not doubled;
            // for example, 50%_a becomes 50\%\_a.
            val escapedQuery = query.trim()
                .replace("\\", "\\\\")
                .replace("%", "\\%")
                .replace("_", "\\_")
            messageDao.searchChatIdsByContent(escapedQuery).toSet()
        } catch (e: Exception) {
            AppLogger.e("ChatHistoryManager", "搜索聊天内容失败: $query", e)
            emptySet()
        }
    }
