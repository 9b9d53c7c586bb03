/*
 * Serializable record of one web-session bookmark: its URL, title and two timestamps.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

import kotlinx.serialization.Serializable

/**
 * The plugin generates a serializer so kotlinx.serialization formats can encode and decode
 * bookmarks.
 */
@Serializable
data class WebSessionBookmark(
    val url: String,
    val title: String,
    val createdAt: Long,
    val updatedAt: Long
)
