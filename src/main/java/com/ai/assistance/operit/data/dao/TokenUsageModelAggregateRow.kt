package com.ai.assistance.operit.data.dao

/**
 * Token usage summed over the requests of one provider-model (and model config). Each *Known
 * count says how many requests reported that item.
 */
data class TokenUsageModelAggregateRow(
    val providerModel: String,
    val provider: String,
    val configId: String = "",
    val requests: Long = 0L,
    val totalInputTokens: Long = 0L,
    val totalInputKnown: Long = 0L,
    val uncachedInputTokens: Long = 0L,
    val uncachedInputKnown: Long = 0L,
    val cachedInputTokens: Long = 0L,
    val cachedInputKnown: Long = 0L,
    val cacheWriteTokens: Long = 0L,
    val cacheWriteKnown: Long = 0L,
    val outputTokens: Long = 0L,
    val outputKnown: Long = 0L
)
