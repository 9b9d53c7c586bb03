package com.ai.assistance.operit.integrations.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Web 端切换消息收藏状态请求
 */
@Serializable
data class WebToggleMessageFavoriteRequest(
    val timestamp: Long? = null,
    @SerialName("is_favorite")
    val isFavorite: Boolean? = null
)
