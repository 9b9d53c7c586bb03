/*
 * Holds token totals for one time span, plus per-model totals keyed by string.
 */
package com.ai.assistance.operit.data.stats

data class TokenStatsTrendBucket(
    val bucketStartMs: Long,
    val bucketEndMs: Long,
    val totals: TokenStatsTotals,
    val byModel: Map<String, TokenStatsModelBucket>
)
