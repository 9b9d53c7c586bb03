package com.ai.assistance.operit.data.model

/** Row of the chats table; times are epoch milliseconds. */
data class ChatEntity(
    val id: String,
    val title: String,
    val createdAt: Long,
    val updatedAt: Long,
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

/** Row of the messages table. */
data class MessageEntity(
    val id: Long = 0L,
    val chatId: String,
    val sender: String,
    val content: String,
    val timestamp: Long,
    val orderIndex: Int = 0,
    val roleName: String = "",
    val provider: String = "",
    val modelName: String = "",
    val selectedVariantIndex: Int = 0,
    val isFavorite: Boolean = false
)

/** An alternative text of one message (a regenerated reply), kept beside the message. */
data class MessageVariantEntity(
    val id: Long = 0L,
    val chatId: String,
    val messageTimestamp: Long,
    val variantIndex: Int,
    val content: String
)
