package com.ai.assistance.operit.core.tools.defaultTool.standard

import com.ai.assistance.operit.services.ChatServiceCore
import kotlinx.coroutines.delay

// Polls the chat list until a chat shows up that was not there before.
private suspend fun waitForNewChatId(core: ChatServiceCore, previousChatIds: Set<String>): String {
    // There is no timeout, so this polls every 50 ms until a new chat appears or the caller
    // cancels.
    while (true) {
        val newChat = core.chatHistories.value
                .firstOrNull { it.id !in previousChatIds }
        newChat?.let { return it.id }
        delay(50)
    }
}
