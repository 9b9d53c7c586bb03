/*
 * Describes one serializable turn of a chat call by kind and content, with an optional tool name
 * and JSON metadata.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class ChatCallTurnInfo(
    val kind: String,
    val content: String,
    val toolName: String? = null,
    val metadata: Map<String, JsonElement> = emptyMap()
)
