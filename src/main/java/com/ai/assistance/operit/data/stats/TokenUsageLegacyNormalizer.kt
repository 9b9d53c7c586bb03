package com.ai.assistance.operit.data.stats

import com.ai.assistance.operit.data.dao.TokenUsageModelAggregateRow
import com.ai.assistance.operit.data.model.hasIndependentCacheWriteBilling

internal fun normalizeLegacyCacheWriteUsage(
    row: TokenUsageModelAggregateRow
): TokenUsageModelAggregateRow {
    // Rows carrying a config id are returned unchanged.
    if (row.configId.isNotEmpty()) {
        return row
    }

    // Rows without a config id whose cache writes were not fully reported are
    // treated as having no cache-write tokens, unless the provider bills them separately.
    if (row.cacheWriteKnown < row.requests && !hasIndependentCacheWriteBilling(row.provider)) {
        // Setting cacheWriteKnown to requests keeps a second pass from changing this row again.
        return row.copy(
            cacheWriteTokens = 0L,
            cacheWriteKnown = row.requests
        )
    }

    return row
}
