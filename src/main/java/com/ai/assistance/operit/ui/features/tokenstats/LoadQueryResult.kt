/*
 * Loads everything the token statistics screen needs in one structured-concurrency pass. Model
 * prices, the lifetime overview, the selected range, an unfiltered range and an activity snapshot
 * are all queried at the same time on the IO dispatcher. Configuration names depend on the
 * identities in the selected range, so that lookup waits for it while the other queries keep
 * running. Everything is then combined into one QueryLoadResult, and if any child fails,
 * coroutineScope cancels the rest and rethrows.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import android.content.Context
import com.ai.assistance.operit.data.collects.PricingCurrency
import com.ai.assistance.operit.data.stats.TokenActivityAggregator
import com.ai.assistance.operit.data.stats.TokenStatsQueryParams
import com.ai.assistance.operit.data.stats.TokenStatsQueryService
import com.ai.assistance.operit.data.stats.TokenStatsTimeRange
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun loadQueryResult(
    model: TokenUsageStatisticsViewModel,
    appContext: Context,
    filterSnapshot: TokenStatsUiState,
    currency: PricingCurrency,
    rateInfo: Pair<Double, Boolean>,
    range: TokenStatsTimeRange
): QueryLoadResult = coroutineScope {
    val priceData = async(Dispatchers.IO) {
        model.tokenStatisticsRepository.fetchModelPrices()
    }
    // A null result means there is no provider restriction, and the skip in availableDeferred
    // depends on that.
    val providerScopedModels = model.providerModelsFor(filterSnapshot)
    val displayParams = TokenStatsQueryParams(
        currency = currency,
        usdExchangeRate = rateInfo.first,
        providerModels = providerScopedModels
    )
    // These params match displayParams except that providerModels is cleared, so the range covers
    // all providers.
    val availableParams = displayParams.copy(providerModels = null)
    // The lifetime totals always ignore the provider filter and reuse only the currency and
    // exchange rate.
    val lifetimeDeferred = async(Dispatchers.IO) {
        TokenStatsQueryService.lifetimeOverview(
            appContext,
            TokenStatsQueryParams(
                currency = currency,
                usdExchangeRate = rateInfo.first,
                providerModels = null
            )
        )
    }
    val selectedDeferred = async(Dispatchers.IO) {
        TokenStatsQueryService.rangeData(
            appContext,
            range,
            displayParams,
            model.zone
        )
    }
    // Without a provider filter the unfiltered range equals the selected one, so it is not queried twice.
    val availableDeferred = async(Dispatchers.IO) {
        if (providerScopedModels == null) {
            null
        } else {
            TokenStatsQueryService.rangeData(
                appContext,
                range,
                availableParams,
                model.zone
            )
        }
    }
    val activityDeferred = async(Dispatchers.IO) {
        TokenStatsQueryService.activitySnapshot(appContext, displayParams)
    }
    val selected = selectedDeferred.await()
    // A null selected result gives an empty id list, and distinct avoids looking up the same
    // configuration twice.
    val configIds = selected?.displayModels
        .orEmpty()
        .flatMap { it.identities }
        .mapNotNull { it.configId }
        .distinct()
    val configurationDeferred = async(Dispatchers.IO) {
        model.loadConfigurationNames(configIds)
    }
    QueryLoadResult(
        lifetime = lifetimeDeferred.await(),
        rangeData = selected,
        availableRangeData = availableDeferred.await() ?: selected,
        modelPrices = priceData.await(),
        configurationNameMap = configurationDeferred.await(),
        activityRangeData = TokenActivityAggregator.rangeData(activityDeferred.await(), range)
    )
}
