/*
 * Serializable record of one web chat stream event, with an optional message, text delta or error.
 */
package com.ai.assistance.operit.integrations.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized keys event, chat_id and error differ from the property names; missing optional fields
 * become null.
 */
@Serializable
data class WebChatStreamEvent(
    @SerialName("event") val type: String,
    @SerialName("chat_id") val chatId: String,
    val message: WebChatMessage? = null,
    val delta: String? = null,
    @SerialName("error") val errorMessage: String? = null
)
