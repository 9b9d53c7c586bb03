package com.ai.assistance.operit.integrations.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The chat input settings as the web client sees them: toggles, permission level and context sizes. */
@Serializable
data class WebInputSettingsState(
    @SerialName("enable_thinking_mode") val enableThinkingMode: Boolean,
    @SerialName("thinking_option_id") val thinkingOptionId: String,
    @SerialName("enable_memory_auto_update") val enableMemoryAutoUpdate: Boolean,
    @SerialName("enable_auto_read") val enableAutoRead: Boolean,
    @SerialName("enable_max_context_mode") val enableMaxContextMode: Boolean,
    @SerialName("enable_tools") val enableTools: Boolean,
    @SerialName("disable_stream_output") val disableStreamOutput: Boolean,
    @SerialName("disable_user_preference_description") val disableUserPreferenceDescription: Boolean,
    @SerialName("permission_level") val permissionLevel: String,
    @SerialName("current_native_window_size") val currentNativeWindowSize: Long,
    @SerialName("context_length") val contextLength: Float,
    @SerialName("max_context_length") val maxContextLength: Float,
    @SerialName("current_window_size") val currentWindowSize: Float,
    @SerialName("current_tokens") val currentTokens: Long
)

/** A partial update of the input settings: fields left out (null) stay as they are. */
@Serializable
data class WebUpdateInputSettingsRequest(
    @SerialName("enable_thinking_mode") val enableThinkingMode: Boolean? = null,
    @SerialName("thinking_option_id") val thinkingOptionId: String? = null,
    @SerialName("enable_memory_auto_update") val enableMemoryAutoUpdate: Boolean? = null,
    @SerialName("enable_auto_read") val enableAutoRead: Boolean? = null,
    @SerialName("enable_max_context_mode") val enableMaxContextMode: Boolean? = null,
    @SerialName("enable_tools") val enableTools: Boolean? = null,
    @SerialName("disable_stream_output") val disableStreamOutput: Boolean? = null,
    @SerialName("disable_user_preference_description") val disableUserPreferenceDescription: Boolean? = null,
    @SerialName("permission_level") val permissionLevel: String? = null
)
