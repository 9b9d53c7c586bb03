/*
 * Models one release asset entry decoded from JSON through kotlinx.serialization.
 */
package com.ai.assistance.operit.data.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

/**
 * Property names are the JSON keys themselves, snake_case included.
 */
@Serializable
data class GitHubReleaseAsset(
        val id: Long,
        val name: String,
        @SerialName("browser_download_url") val browser_download_url: String,
        val size: Long,
        val download_count: Int,
        val content_type: String
)
