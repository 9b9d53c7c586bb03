/*
 * Fetches the token activity snapshot for one time range through TokenStatsQueryService, using the
 * view model's context and time zone.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import com.ai.assistance.operit.data.stats.TokenActivitySnapshot
import com.ai.assistance.operit.data.stats.TokenStatsQueryParams
import com.ai.assistance.operit.data.stats.TokenStatsQueryService
import com.ai.assistance.operit.data.stats.TokenStatsTimeRange

/**
 * The query service's result, which may be null, is returned unchanged; callers supply only the
 * range and params.
 */
internal suspend fun TokenUsageStatisticsViewModel.loadActivitySnapshot(
    range: TokenStatsTimeRange,
    params: TokenStatsQueryParams,
): TokenActivitySnapshot? =
    TokenStatsQueryService.activitySnapshot(
        context = appContext,
        timeRange = range,
        params = params,
        zone = zone,
    )
