package com.ai.assistance.operit.data.stats

import com.ai.assistance.operit.data.collects.PricingCurrency
import java.util.Locale

/** A span of time, start inclusive and end exclusive (epoch milliseconds). */
data class TokenStatsTimeRange(
    val startMs: Long,
    val endExclusiveMs: Long
)

object TokenStatsTimeRanges {
    fun customRange(startMs: Long, endExclusiveMs: Long): TokenStatsTimeRange =
        TokenStatsTimeRange(startMs, maxOf(startMs, endExclusiveMs))
}

/** Currency and rate the costs are shown in; [providerModels] null = every model. */
data class TokenStatsQueryParams(
    val currency: PricingCurrency = PricingCurrency.USD,
    val usdExchangeRate: Double = TokenCostCurrency.DEFAULT_USD_TO_CNY_RATE,
    val providerModels: Set<String>? = null
)

/** Token counts shown as plain numbers or shortened to K / M. */
enum class TokenStatsDisplayUnit { RAW, COMPACT }

fun formatTokenCount(count: Long, unit: TokenStatsDisplayUnit): String = when {
    unit == TokenStatsDisplayUnit.RAW -> String.format(Locale.US, "%,d", count)
    count >= 1_000_000L -> String.format(Locale.US, "%.2fM", count / 1_000_000.0)
    count >= 1_000L -> String.format(Locale.US, "%.1fK", count / 1_000.0)
    else -> count.toString()
}

/** One provider-model under one model config (null for usage recorded without a config). */
data class TokenStatsModelIdentity(
    val providerModel: String,
    val configId: String?
)

/** One provider-model of a range: its totals, cost and the configs it was used under. */
data class TokenStatsDisplayModel(
    val providerModel: String,
    val identities: List<TokenStatsModelIdentity>,
    val totals: TokenStatsTotals,
    val cost: TokenStatsCostSummary
)

/** Totals, cost, models and daily trend of one time range. */
data class TokenStatsRangeData(
    val range: TokenStatsTimeRange,
    val totals: TokenStatsTotals,
    val cost: TokenStatsCostSummary,
    val displayModels: List<TokenStatsDisplayModel>,
    val trend: List<TokenStatsTrendBucket>
)

/** Totals and cost over all recorded usage. */
data class TokenStatsLifetimeOverview(
    val totals: TokenStatsTotals,
    val cost: TokenStatsCostSummary,
    val modelCount: Int
)
