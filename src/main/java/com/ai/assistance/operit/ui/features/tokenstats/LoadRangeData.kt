/*
 * Loads per-range token statistics through TokenStatsQueryService, skipping the query when there
 * is no provider-model selection.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import com.ai.assistance.operit.data.stats.TokenStatsQueryParams
import com.ai.assistance.operit.data.stats.TokenStatsQueryService
import com.ai.assistance.operit.data.stats.TokenStatsRangeData
import com.ai.assistance.operit.data.stats.TokenStatsTimeRange

internal suspend fun TokenUsageStatisticsViewModel.loadRangeData(
    selectedProviderModels: Set<String>?,
    range: TokenStatsTimeRange,
    params: TokenStatsQueryParams,
): TokenStatsRangeData? =
    if (selectedProviderModels == null) {
        // A null selection means no query runs and the caller gets null.
        null
    } else {
        // The selection's contents are not passed on; only whether it is non-null gates this call.
        TokenStatsQueryService.rangeData(
            context = appContext,
            timeRange = range,
            params = params,
            zone = zone,
        )
    }
