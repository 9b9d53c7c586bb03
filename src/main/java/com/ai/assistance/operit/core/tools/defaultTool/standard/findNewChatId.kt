/*
 * Checks the chat histories every 50 ms and returns the first id not in beforeIds, waiting until
 * such an entry appears.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import com.ai.assistance.operit.services.ChatServiceCore
import kotlinx.coroutines.delay

internal suspend fun findNewChatId(
    chatService: ChatServiceCore,
    beforeIds: Set<String>
): String {
    while (true) {
        val afterIds = chatService.chatHistories.value
        val newChatId = afterIds.firstOrNull { it.id !in beforeIds }?.id
        if (newChatId != null) return newChatId
        delay(50)
    }
}
