/*
 * Loads the all-time token statistics overview, priced in the requested currency.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import com.ai.assistance.operit.data.collects.PricingCurrency
import com.ai.assistance.operit.data.stats.TokenStatsLifetimeOverview
import com.ai.assistance.operit.data.stats.TokenStatsQueryParams
import com.ai.assistance.operit.data.stats.TokenStatsQueryService

/**
 * Only the first element of rateInfo becomes usdExchangeRate; the Boolean is never read, and no
 * time range or zone is passed.
 */
internal suspend fun TokenUsageStatisticsViewModel.loadLifetimeOverview(
    currency: PricingCurrency,
    rateInfo: Pair<Double, Boolean>,
): TokenStatsLifetimeOverview =
    TokenStatsQueryService.lifetimeOverview(
        context = appContext,
        params = TokenStatsQueryParams(
            currency = currency,
            usdExchangeRate = rateInfo.first,
        ),
    )
