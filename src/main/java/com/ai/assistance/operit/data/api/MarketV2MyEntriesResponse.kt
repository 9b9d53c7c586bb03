/*
 * Serializable response where ok defaults to false and entries to a default-constructed publisher
 * entries response.
 */
package com.ai.assistance.operit.data.api

import kotlinx.serialization.Serializable

@Serializable
data class MarketV2MyEntriesResponse(
    val ok: Boolean = false,
    val entries: MarketV2PublisherEntriesResponse = MarketV2PublisherEntriesResponse()
)
