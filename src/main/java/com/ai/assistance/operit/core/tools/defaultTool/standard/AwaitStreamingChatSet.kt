package com.ai.assistance.operit.core.tools.defaultTool.standard

import com.ai.assistance.operit.services.ChatServiceCore
import kotlinx.coroutines.flow.first

// Suspends until the chat is no longer among the streaming chats.
suspend fun awaitStreamingChatSet(core: ChatServiceCore, chatId: String): Set<String> {
    // This returns the first emitted set that lacks the chat. If the flow ends without one, it
    // throws NoSuchElementException.
    return core.activeStreamingChatIds.first { isChatNotActive(it, chatId) }
}
