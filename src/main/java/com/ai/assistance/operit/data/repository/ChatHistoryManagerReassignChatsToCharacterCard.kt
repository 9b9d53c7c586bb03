/*
 * Moves chats from one character card binding to another through chatDao and returns the number of
 * updated records. The outcome is logged either way.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.util.AppLogger

suspend fun ChatHistoryManager.reassignChatsToCharacterCard(
        sourceCharacterCardName: String?,
        targetCharacterCardName: String
    ): Int {
        try {
            val updatedCount =
                if (sourceCharacterCardName == null) {
                    chatDao.assignCharacterCardToUnbound(targetCharacterCardName)
                } else {
                    chatDao.renameCharacterCardBinding(
                        sourceCharacterCardName,
                        targetCharacterCardName
                    )
                }
            AppLogger.d(
                "ChatHistoryManager",
                "角色卡聊天重分配: ${sourceCharacterCardName ?: "未绑定"} -> $targetCharacterCardName, 更新 $updatedCount 条记录"
            )
            return updatedCount
        } catch (e: Exception) {
            AppLogger.e(
                "ChatHistoryManager",
                "重命名角色卡绑定失败: ${sourceCharacterCardName ?: "未绑定"} -> $targetCharacterCardName",
                e
            )
            // Failures are logged and rethrown rather than swallowed, so callers must handle them.
            throw e
        }
    }
