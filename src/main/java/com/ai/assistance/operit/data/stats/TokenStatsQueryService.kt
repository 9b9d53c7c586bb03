/*
 * Builds the statistics screen's figures from two stores. Lifetime totals come from the per
 * provider-model counters and request counts in ApiPreferences; ranges, trends and activity come
 * from the daily rows of TokenUsageRepository. Daily rows are filtered in memory by model set and
 * local date, then aggregate collapses them to one TokenUsageModelAggregateRow per provider-model
 * and config. Rows are priced through TokenPriceResolver and TokenCostCalculator against one price
 * snapshot per call, and results are summed with sumTotals and sumCosts. Each public method reads
 * the stores afresh and keeps no state between calls.
 */
package com.ai.assistance.operit.data.stats

import android.content.Context
import com.ai.assistance.operit.data.dao.TokenUsageModelAggregateRow
import com.ai.assistance.operit.data.preferences.ApiPreferences
import kotlinx.coroutines.flow.first
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Reads token usage for the statistics screen: lifetime from the per provider-model counters of
 * [ApiPreferences], ranges and activity from the day rows of [TokenUsageRepository]; costs with
 * [TokenCostCalculator] at the user / built-in prices. A null or empty model set means every model.
 */
object TokenStatsQueryService {

    /**
     * Null and empty sets both include every model, so an empty selection never hides all data.
     */
    private fun TokenStatsQueryParams.includes(providerModel: String) =
        providerModels.isNullOrEmpty() || providerModel in providerModels

    /**
     * An empty configId becomes null before the settings lookup, so such rows are priced with the
     * provider-model setting alone.
     */
    private fun cost(
        row: TokenUsageModelAggregateRow,
        prices: TokenPriceSettingsSnapshot,
        params: TokenStatsQueryParams
    ): TokenStatsCostSummary = TokenCostCalculator.currentCost(
        row,
        TokenPriceResolver.resolve(row.providerModel, prices.settingFor(row.providerModel, row.configId.ifEmpty { null })),
        params.currency,
        params.usdExchangeRate
    )

    /**
     * An empty list sums to a zero amount and an empty breakdown. Breakdowns merge per source
     * currency: {USD 1.0} and {USD 0.5, CNY 2.0} give {USD 1.5, CNY 2.0}.
     */
    private fun sumCosts(costs: List<TokenStatsCostSummary>, params: TokenStatsQueryParams) = TokenStatsCostSummary(
        currency = params.currency,
        amount = costs.sumOf { it.amount },
        missing = costs.sumOf { it.missing },
        requests = costs.sumOf { it.requests },
        usdToCnyRate = params.usdExchangeRate,
        breakdown = costs.flatMap { it.breakdown.entries }.groupBy({ it.key }, { it.value }).mapValues { it.value.sum() }
    )

    private fun sumTotals(rows: List<TokenUsageModelAggregateRow>) = TokenStatsTotals(
        inputTokens = rows.sumOf { it.totalInputTokens },
        cachedInputTokens = rows.sumOf { it.cachedInputTokens },
        outputTokens = rows.sumOf { it.outputTokens },
        requests = rows.sumOf { it.requests }
    )

    /**
     * Groups rows by provider-model and config pair. The provider is the text before the first
     * colon, or the whole name if there is none. Every request counts as known for each field, and
     * uncached input is input minus cached: 1,000 input with 200 cached gives 800.
     */
    private fun aggregate(rows: List<TokenUsageDailyRow>): List<TokenUsageModelAggregateRow> =
        rows.groupBy { it.providerModel to it.configId }.map { (key, group) ->
            val requests = group.sumOf { it.requests }
            val input = group.sumOf { it.inputTokens }
            val cached = group.sumOf { it.cachedInputTokens }
            TokenUsageModelAggregateRow(
                providerModel = key.first,
                provider = key.first.substringBefore(':'),
                configId = key.second,
                requests = requests,
                totalInputTokens = input, totalInputKnown = requests,
                uncachedInputTokens = input - cached, uncachedInputKnown = requests,
                cachedInputTokens = cached, cachedInputKnown = requests,
                cacheWriteKnown = requests,
                outputTokens = group.sumOf { it.outputTokens }, outputKnown = requests
            )
        }

    /**
     * The end is pulled back by 1 ms so that a range ending exactly at midnight leaves out the
     * next day. Monday 00:00 to Wednesday 00:00 covers Monday and Tuesday.
     */
    private fun rangeDates(range: TokenStatsTimeRange, zone: ZoneId): Pair<LocalDate, LocalDate> =
        Instant.ofEpochMilli(range.startMs).atZone(zone).toLocalDate() to
            Instant.ofEpochMilli(range.endExclusiveMs - 1).atZone(zone).toLocalDate()

    /**
     * Reads every stored row and filters in memory; a null range keeps all dates. Stored dates are
     * compared as plain dates against the range's dates in zone.
     */
    private suspend fun rowsIn(context: Context, params: TokenStatsQueryParams, range: TokenStatsTimeRange?, zone: ZoneId) =
        TokenUsageRepository.dailyRows(context).filter { row ->
            params.includes(row.providerModel) && (range == null || rangeDates(range, zone).let { (first, last) ->
                !row.localDate.isBefore(first) && !row.localDate.isAfter(last)
            })
        }

    suspend fun lifetimeOverview(context: Context, params: TokenStatsQueryParams): TokenStatsLifetimeOverview {
        val preferences = ApiPreferences.getInstance(context)
        // Each counts triple is read as input, output, cached. modelCount is the number of
        // provider-models left after the filter.
        val rows = preferences.tokenUsageFlow.first().filterKeys { params.includes(it) }.map { (providerModel, counts) ->
            val requests = preferences.getRequestCountForProviderModel(providerModel).first().toLong()
            val (input, output, cached) = counts
            normalizeLegacyCacheWriteUsage(
                TokenUsageModelAggregateRow(
                    providerModel = providerModel,
                    provider = providerModel.substringBefore(':'),
                    requests = requests,
                    totalInputTokens = input.toLong(), totalInputKnown = requests,
                    uncachedInputTokens = (input - cached).toLong(), uncachedInputKnown = requests,
                    cachedInputTokens = cached.toLong(), cachedInputKnown = requests,
                    outputTokens = output.toLong(), outputKnown = requests
                )
            )
        }
        // One price snapshot serves every row of the call.
        val prices = TokenStatsPriceManager(context).snapshot()
        return TokenStatsLifetimeOverview(sumTotals(rows), sumCosts(rows.map { cost(it, prices, params) }, params), rows.size)
    }

    suspend fun rangeData(
        context: Context,
        timeRange: TokenStatsTimeRange,
        params: TokenStatsQueryParams,
        zone: ZoneId
    ): TokenStatsRangeData? {
        val daily = rowsIn(context, params, timeRange, zone)
        val prices = TokenStatsPriceManager(context).snapshot()
        val rows = aggregate(daily)
        // Each aggregate row is priced once. The same summaries feed both the per-model costs and
        // the overall cost, so the two agree.
        val costs = rows.associateWith { cost(it, prices, params) }
        // The configs of one provider-model merge into one display model that lists an identity
        // per config. Models are ordered by total tokens, largest first.
        val models = rows.groupBy { it.providerModel }.map { (providerModel, group) ->
            TokenStatsDisplayModel(
                providerModel = providerModel,
                identities = group.map { TokenStatsModelIdentity(providerModel, it.configId.ifEmpty { null }) },
                totals = sumTotals(group),
                cost = sumCosts(group.map { costs.getValue(it) }, params)
            )
        }.sortedByDescending { it.totals.totalTokens }
        // One bucket per local date that has rows, in ascending order; days without usage are
        // absent, not zero. Bounds are the day's start in zone, so a daylight-saving day spans 23
        // or 25 hours.
        val trend = daily.groupBy { it.localDate }.toSortedMap().map { (date, dayRows) ->
            val dayAggregate = aggregate(dayRows)
            TokenStatsTrendBucket(
                bucketStartMs = date.atStartOfDay(zone).toInstant().toEpochMilli(),
                bucketEndMs = date.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli(),
                totals = sumTotals(dayAggregate),
                byModel = dayAggregate.groupBy { it.providerModel }
                    .mapValues { (key, group) -> TokenStatsModelBucket(key, sumTotals(group)) }
            )
        }
        // With no matching rows the result is still returned, with zero totals and empty lists.
        return TokenStatsRangeData(timeRange, sumTotals(rows), sumCosts(costs.values.toList(), params), models, trend)
    }

    suspend fun activitySnapshot(
        context: Context,
        timeRange: TokenStatsTimeRange,
        params: TokenStatsQueryParams,
        zone: ZoneId
    ): TokenActivitySnapshot? = snapshotOf(rowsIn(context, params, timeRange, zone), zone)

    /**
     * Covers every recorded day, in the device's current zone.
     */
    suspend fun activitySnapshot(context: Context, params: TokenStatsQueryParams): TokenActivitySnapshot =
        ZoneId.systemDefault().let { zone -> snapshotOf(rowsIn(context, params, null, zone), zone) }

    /**
     * A day's total is input plus output tokens. Cached tokens are already part of input and are
     * not added again; only dates with rows appear.
     */
    private fun snapshotOf(rows: List<TokenUsageDailyRow>, zone: ZoneId) = TokenActivitySnapshot(
        zone,
        rows.groupBy { it.localDate }.mapValues { (_, day) -> day.sumOf { it.inputTokens + it.outputTokens } }
    )

    /**
     * Null when no row passes the model filter.
     */
    suspend fun earliestOccurredDate(context: Context, params: TokenStatsQueryParams, zone: ZoneId): LocalDate? =
        rowsIn(context, params, null, zone).minOfOrNull { it.localDate }
}
