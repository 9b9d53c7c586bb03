/*
 * Describes a theme background that kotlinx serialization turns into JSON and reads back.
 */
package com.ai.assistance.operit.integrations.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The assetUrl field uses the JSON key asset_url, and an omitted opacity becomes 0f.
 */
@Serializable
data class WebThemeBackground(
    val type: String,
    @SerialName("asset_url")
    val assetUrl: String? = null,
    val opacity: Float = 0f
)
