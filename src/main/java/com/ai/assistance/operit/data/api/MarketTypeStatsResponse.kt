/*
 * Serializable market stats with an optional update time and string-keyed entries, empty when
 * absent.
 */
package com.ai.assistance.operit.data.api

import kotlinx.serialization.Serializable

@Serializable
data class MarketTypeStatsResponse(
    val updatedAt: String? = null,
    val items: Map<String, MarketStatsEntryResponse> = emptyMap()
)
