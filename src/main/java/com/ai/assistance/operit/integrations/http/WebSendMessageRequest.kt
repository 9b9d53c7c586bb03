package com.ai.assistance.operit.integrations.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A message posted to the web chat bridge; without a chat id it goes to the app's current chat. */
@Serializable
data class WebSendMessageRequest(
    val message: String,
    @SerialName("chat_id") val chatId: String? = null,
    @SerialName("return_tool_status") val returnToolStatus: Boolean = false
)
