/*
 * Suspends, checking every 50 ms, until the chat service reports newChatId as its current chat id.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import com.ai.assistance.operit.services.ChatServiceCore
import kotlinx.coroutines.delay

internal suspend fun awaitChatSwitched(
    chatService: ChatServiceCore,
    newChatId: String
): Boolean {
    while (chatService.currentChatId.value != newChatId) {
        delay(50)
    }
    // The result is always true.
    return true
}
