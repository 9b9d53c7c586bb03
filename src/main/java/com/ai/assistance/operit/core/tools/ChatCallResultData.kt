/*
 * Holds a finished chat model call as a serializable tool result: reply text, its turns, finish
 * reason, JSON metadata and the time of construction.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class ChatCallResultData(
    val text: String,
    val turns: List<ChatCallTurnInfo>,
    val finishReason: String,
    val metadata: Map<String, JsonElement> = emptyMap(),
    val receivedAt: Long = System.currentTimeMillis()
) : ToolResultData() {
    override fun toString(): String {
        // Text that is empty or only whitespace falls back to a message naming the finish reason.
        return if (text.isNotBlank()) {
            text
        } else {
            "Chat model call finished: $finishReason"
        }
    }
}
