/*
 * Predicate that awaitStreamingChatSet uses to wait until a chat stops streaming.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

fun isChatNotActive(activeIds: Set<String>, chatId: String): Boolean {
    return chatId !in activeIds
}
