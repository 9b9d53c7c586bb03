/*
 * Describes a JSON-serializable set of six boolean feature flags, mapping the multi-word names to
 * snake_case keys.
 */
package com.ai.assistance.operit.integrations.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * None of the fields has a default, so decoding fails if any of the six keys is missing.
 */
@Serializable
data class WebCapabilities(
    val attachments: Boolean,
    @SerialName("per_chat_theme")
    val perChatTheme: Boolean,
    @SerialName("structured_render")
    val structuredRender: Boolean,
    val streaming: Boolean,
    @SerialName("rename_chat")
    val renameChat: Boolean,
    @SerialName("delete_chat")
    val deleteChat: Boolean
)
