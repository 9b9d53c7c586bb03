/*
 * Moves chats from one character group binding to another through chatDao and returns the number
 * of updated records. The outcome is logged either way.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.util.AppLogger

suspend fun ChatHistoryManager.reassignChatsToCharacterGroup(
        sourceCharacterGroupId: String?,
        targetCharacterGroupId: String
    ): Int {
        try {
            val updatedCount =
                if (sourceCharacterGroupId == null) {
                    chatDao.assignCharacterGroupToUnbound(targetCharacterGroupId)
                } else {
                    chatDao.renameCharacterGroupBinding(
                        sourceCharacterGroupId,
                        targetCharacterGroupId
                    )
                }
            AppLogger.d(
                "ChatHistoryManager",
                "角色群组聊天重分配: ${sourceCharacterGroupId ?: "未绑定"} -> $targetCharacterGroupId, 更新 $updatedCount 条记录"
            )
            return updatedCount
        } catch (e: Exception) {
            AppLogger.e(
                "ChatHistoryManager",
                "重命名角色群组绑定失败: ${sourceCharacterGroupId ?: "未绑定"} -> $targetCharacterGroupId",
                e
            )
            // Failures are logged and rethrown rather than swallowed, so callers must handle them.
            throw e
        }
    }
