package com.ai.assistance.operit.data.model

/** Short preview of one message in the message locator list. */
data class ChatMessageLocatorPreview(
    val timestamp: Long,
    val sender: String,
    val preview: String,
    val isFavorite: Boolean = false
)
