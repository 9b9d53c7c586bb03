package com.ai.assistance.operit.data.model

import kotlinx.serialization.Serializable

/**
 * One message of a chat. [sender] is "user", "ai" or "summary"; [content] is replaced while a
 * reply streams in. Messages of one chat are told apart by [timestamp].
 */
@Serializable
data class ChatMessage(
    val sender: String = "user",
    var content: String = "",
    val timestamp: Long = System.currentTimeMillis(),
    val roleName: String = "",
    val provider: String = "",
    val modelName: String = "",
    val selectedVariantIndex: Int = 0,
    val variantCount: Int = 1,
    val isFavorite: Boolean = false
)
