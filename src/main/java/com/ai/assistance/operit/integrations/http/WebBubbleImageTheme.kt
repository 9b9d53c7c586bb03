/*
 * Holds a JSON-serializable image theme: an on/off flag with optional asset and render settings.
 */
package com.ai.assistance.operit.integrations.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only enabled is required when decoding; a missing asset_url or render_mode becomes null.
 */
@Serializable
data class WebBubbleImageTheme(
    val enabled: Boolean,
    @SerialName("asset_url")
    val assetUrl: String? = null,
    @SerialName("render_mode")
    val renderMode: String? = null
)
