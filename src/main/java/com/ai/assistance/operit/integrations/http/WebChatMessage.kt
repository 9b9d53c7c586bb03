package com.ai.assistance.operit.integrations.http

import kotlinx.serialization.Serializable

/** One chat message as the web client shows it; rawContent keeps the text before sanitizing. */
@Serializable
data class WebChatMessage(
    val id: String,
    val sender: String,
    val content: String,
    val timestamp: Long,
    val rawContent: String? = null,
    val attachments: List<WebMessageAttachment> = emptyList()
)
