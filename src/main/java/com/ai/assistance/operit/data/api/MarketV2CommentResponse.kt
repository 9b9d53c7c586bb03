/*
 * Decoded comment reply; missing keys decode as ok false and null comments.
 */
package com.ai.assistance.operit.data.api

import kotlinx.serialization.Serializable

@Serializable
data class MarketV2CommentResponse(
    val ok: Boolean = false,
    val item: MarketV2Comment? = null,
    val comment: MarketV2Comment? = null
)
