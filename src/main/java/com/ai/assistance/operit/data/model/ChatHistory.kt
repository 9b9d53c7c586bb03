package com.ai.assistance.operit.data.model

import java.time.LocalDateTime

/** One chat with its messages (empty when only the list of chats is loaded). */
data class ChatHistory(
    val id: String,
    val title: String,
    val messages: List<ChatMessage> = emptyList(),
    val createdAt: LocalDateTime = LocalDateTime.now(),
    val updatedAt: LocalDateTime = LocalDateTime.now(),
    val inputTokens: Int = 0,
    val outputTokens: Int = 0,
    val currentWindowSize: Int = 0,
    val group: String? = null,
    val displayOrder: Long = 0L,
    val workspace: String? = null,
    val parentChatId: String? = null,
    val characterCardName: String? = null,
    val characterGroupId: String? = null,
    val locked: Boolean = false,
    val pinned: Boolean = false
)
