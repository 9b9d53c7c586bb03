/*
 * Backs the token usage statistics screen. One StateFlow holds the chosen range, model filter,
 * currency, display unit and every loaded result, and a second carries one-off save messages. Most
 * actions change that state and then call load. Load cancels any load still running, reads the
 * stored USD-to-CNY rate and passes a snapshot of the state to loadQueryResult. The range and
 * activity view mode are also saved to preferences, so the next visit starts from them, or from
 * the 30 days ending today when nothing was saved.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.collects.PricingCurrency
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.stats.ModelPriceSettings
import com.ai.assistance.operit.data.stats.TokenActivityRangeData
import com.ai.assistance.operit.data.stats.TokenActivityViewMode
import com.ai.assistance.operit.data.stats.TokenCostCurrency
import com.ai.assistance.operit.data.stats.TokenStatsDisplayUnit
import com.ai.assistance.operit.data.stats.TokenStatsLifetimeOverview
import com.ai.assistance.operit.data.stats.TokenStatsPriceDraft
import com.ai.assistance.operit.data.stats.TokenStatsPriceManager
import com.ai.assistance.operit.data.stats.TokenStatsPriceSetting
import com.ai.assistance.operit.data.stats.TokenStatsRangeData
import com.ai.assistance.operit.data.stats.TokenStatsTimeRange
import com.ai.assistance.operit.data.stats.TokenStatsTimeRanges
import com.ai.assistance.operit.util.AppLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Builds the 30 local days ending on the day of nowMs. The end is the following midnight,
 * exclusive, so today counts in full.
 */
private fun defaultDateRange(
    nowMs: Long,
    zone: ZoneId
): TokenStatsTimeRange {
    val endDate = Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate()
    // Subtracting 29 rather than 30 days gives 30 days in all, because the end day is itself
    // included.
    val startDate = endDate.minusDays(29)
    val start = startDate.atStartOfDay(zone).toInstant().toEpochMilli()
    // Taking the next day's midnight, rather than adding 24 hours, keeps the bound right on days
    // that a clock change makes 23 or 25 hours long.
    val endExclusive = endDate.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
    return TokenStatsTimeRanges.customRange(start, endExclusive)
}

/** What the statistics screen shows; [selectedModels] null = every model. */
data class TokenStatsUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val range: TokenStatsTimeRange,
    val activity: TokenActivityUiState = TokenActivityUiState(),
    val lifetime: TokenStatsLifetimeOverview? = null,
    val rangeData: TokenStatsRangeData? = null,
    val availableRangeData: TokenStatsRangeData? = null,
    val selectedModels: Set<String>? = null,
    val displayUnit: TokenStatsDisplayUnit = TokenStatsDisplayUnit.COMPACT,
    val currency: PricingCurrency = PricingCurrency.USD,
    val usdToCnyRate: Double = TokenCostCurrency.DEFAULT_USD_TO_CNY_RATE,
    val prices: List<TokenStatsPriceSetting> = emptyList(),
    val configurationNames: Map<String, String> = emptyMap()
)

/** The results of one load, queried together. */
data class QueryLoadResult(
    val lifetime: TokenStatsLifetimeOverview,
    val rangeData: TokenStatsRangeData?,
    val availableRangeData: TokenStatsRangeData?,
    val modelPrices: List<TokenStatsPriceSetting>,
    val configurationNameMap: Map<String, String>,
    val activityRangeData: TokenActivityRangeData?
)

/**
 * The range the activity card shows for [mode], ending on [anchorDate]: the last 30 days, the
 * last 12 weeks from a Monday, or everything since the first recorded day (null when nothing is
 * recorded yet).
 */
internal fun activityRangeForMode(
    mode: TokenActivityViewMode,
    anchorDate: LocalDate,
    earliestOccurredDate: LocalDate?,
    zone: ZoneId
): TokenStatsTimeRange? {
    val start = when (mode) {
        TokenActivityViewMode.DAILY -> anchorDate.minusDays(29)
        // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so subtracting value minus 1
        // reaches this week's Monday; for a Wednesday (3) that is 2 days back. Going 11 more weeks
        // back gives 12 weeks that each start on a Monday.
        TokenActivityViewMode.WEEKLY -> anchorDate.minusDays(anchorDate.dayOfWeek.value - 1L).minusWeeks(11)
        // An earliest date after the anchor is clamped to the anchor, so the range never starts
        // after it ends. When no date is recorded, no range is built.
        TokenActivityViewMode.CUMULATIVE -> earliestOccurredDate?.coerceAtMost(anchorDate) ?: return null
    }
    return TokenStatsTimeRanges.customRange(
        start.atStartOfDay(zone).toInstant().toEpochMilli(),
        anchorDate.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
    )
}

/** The screen's own choices (activity view mode and time range), kept across visits. */
class TokenStatsScreenSettings(context: Context) {
    private val prefs = context.getSharedPreferences("token_stats_screen", Context.MODE_PRIVATE)

    /**
     * A stored name that is missing or unrecognized falls back to DAILY.
     */
    val activityViewMode: TokenActivityViewMode
        get() = TokenActivityViewMode.entries.firstOrNull { it.name == prefs.getString("activity_view_mode", null) }
            ?: TokenActivityViewMode.DAILY

    /**
     * This is null until a range has been saved. Checking only range_start is enough because
     * saveTimeRange writes both keys in one edit.
     */
    val timeRange: TokenStatsTimeRange?
        get() = if (prefs.contains("range_start")) {
            TokenStatsTimeRanges.customRange(prefs.getLong("range_start", 0L), prefs.getLong("range_end", 0L))
        } else null

    fun saveActivityViewMode(mode: TokenActivityViewMode) =
        prefs.edit().putString("activity_view_mode", mode.name).apply()

    fun saveTimeRange(range: TokenStatsTimeRange) =
        prefs.edit().putLong("range_start", range.startMs).putLong("range_end", range.endExclusiveMs).apply()
}

class TokenUsageStatisticsViewModel(context: Context) : ViewModel() {
    internal val appContext: Context = context.applicationContext
    internal val zone: ZoneId = ZoneId.systemDefault()
    internal val tag = "TokenUsageStatisticsVM"
    internal val manager = TokenStatsPriceManager(appContext)
    /** Prices are read from the same store the manager writes. */
    internal val tokenStatisticsRepository = TokenStatisticsPrices(manager)
    internal val modelConfigManager = ModelConfigManager(appContext)
    internal val settings = TokenStatsScreenSettings(appContext)
    internal val stringResolver: (Int) -> String = { appContext.getString(it) }
    private val apiPreferences = ApiPreferences.getInstance(appContext)

    /**
     * The first state uses the saved range if there is one, otherwise the 30 days ending now. It
     * also takes the saved view mode, and stays loading until the first load ends.
     */
    internal val _state = MutableStateFlow(
        TokenStatsUiState(
            range = settings.timeRange ?: defaultDateRange(System.currentTimeMillis(), zone),
            activity = TokenActivityUiState(viewMode = settings.activityViewMode)
        )
    )
    val state: StateFlow<TokenStatsUiState> = _state.asStateFlow()

    internal val _actionMessage = MutableStateFlow<TokenStatsActionMessage?>(null)
    val actionMessage: StateFlow<TokenStatsActionMessage?> = _actionMessage.asStateFlow()

    /**
     * Holds the running load so that a new call can cancel it.
     */
    private var loadJob: Job? = null

    init {
        load()
    }

    internal fun providerModelsFor(state: TokenStatsUiState): Set<String>? = state.selectedModels

    /**
     * On success, every result field and the exchange rate are replaced. On failure the old data
     * stays, and error holds the exception message, or its text when the message is null.
     */
    fun load() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null, activity = it.activity.copy(loading = true)) }
            try {
                val stored = apiPreferences.dataStore.data.first()[ApiPreferences.USD_TO_CNY_EXCHANGE_RATE]
                // Holds the rate to use and whether a rate was stored. When nothing is stored, the
                // default rate is used and the flag is false.
                val rateInfo = (stored?.toDouble() ?: TokenCostCurrency.DEFAULT_USD_TO_CNY_RATE) to (stored != null)
                // Read after the loading update, so the snapshot carries the latest range,
                // currency and model selection.
                val snapshot = _state.value
                val result = loadQueryResult(this@TokenUsageStatisticsViewModel, appContext, snapshot, snapshot.currency, rateInfo, snapshot.range)
                _state.update {
                    it.copy(
                        loading = false,
                        lifetime = result.lifetime,
                        rangeData = result.rangeData,
                        availableRangeData = result.availableRangeData,
                        prices = result.modelPrices,
                        configurationNames = result.configurationNameMap,
                        usdToCnyRate = rateInfo.first,
                        activity = it.activity.copy(loading = false, rangeData = result.activityRangeData)
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation, for example by a newer load, is not shown as an
                // error.
                throw e
            } catch (e: Exception) {
                AppLogger.e(tag, "Failed to load token statistics", e)
                _state.update {
                    it.copy(loading = false, error = e.message ?: e.toString(), activity = it.activity.copy(loading = false))
                }
            }
        }
    }

    fun setRange(range: TokenStatsTimeRange) {
        settings.saveTimeRange(range)
        _state.update { it.copy(range = range) }
        load()
    }

    fun toggleModel(model: String) {
        // Example with A, B and C available and no selection: current is all three, and toggling A
        // stores {B, C}. Toggling A back gives all three, which is stored as null. Removing the
        // last model also resets to null.
        _state.update { s ->
            val all = s.availableRangeData?.displayModels?.map { it.providerModel }?.toSet().orEmpty()
            val current = s.selectedModels ?: all
            val next = if (model in current) current - model else current + model
            // Nothing or everything selected shows every model again.
            s.copy(selectedModels = next.takeUnless { it.isEmpty() || it == all })
        }
        load()
    }

    fun selectAllModels() {
        _state.update { it.copy(selectedModels = null) }
        load()
    }

    /**
     * Only the number formatting changes, so no reload is done.
     */
    fun toggleTokenDisplayUnit() {
        _state.update {
            it.copy(displayUnit = if (it.displayUnit == TokenStatsDisplayUnit.COMPACT) TokenStatsDisplayUnit.RAW else TokenStatsDisplayUnit.COMPACT)
        }
    }

    fun setTargetCurrency(currency: PricingCurrency) {
        _state.update { it.copy(currency = currency) }
        load()
    }

    fun setActivityViewMode(mode: TokenActivityViewMode) {
        viewModelScope.launch {
            // A null selection is passed on as an empty set. Today's date in the device zone is
            // the anchor.
            setActivityViewModeInternal(mode, providerModelsFor(_state.value).orEmpty(), LocalDate.now(zone))
        }
    }

    fun deletePrice(setting: TokenStatsPriceSetting) {
        viewModelScope.launch { runDeletePrice(setting) }
    }

    /** Blank fields stay unset; a field that is no number or negative refuses the whole draft. */
    fun savePrice(draft: TokenStatsPriceDraft) {
        // Blank text gives null, and text such as " 2.5 " gives 2.5. Text such as "abc" or "-1"
        // throws a NumberFormatException that carries the text.
        fun parse(text: String): Double? = text.trim().takeIf { it.isNotEmpty() }?.let { t ->
            t.toDoubleOrNull()?.takeIf { it >= 0.0 } ?: throw NumberFormatException(t)
        }
        viewModelScope.launch {
            try {
                // Every field is parsed before savePrice runs, so one bad field means nothing is
                // saved.
                manager.savePrice(
                    draft.providerModel,
                    draft.configId,
                    ModelPriceSettings(
                        billingMode = draft.billingMode,
                        currency = draft.currency,
                        inputPricePerMillion = parse(draft.inputPricePerMillion),
                        cachedInputPricePerMillion = parse(draft.cachedInputPricePerMillion),
                        outputPricePerMillion = parse(draft.outputPricePerMillion),
                        pricePerRequest = parse(draft.pricePerRequest)
                    )
                )
                _actionMessage.value = TokenStatsActionMessage(stringResolver(R.string.token_stats_pricing_saved))
                load()
            } catch (e: NumberFormatException) {
                _actionMessage.value = TokenStatsActionMessage(stringResolver(R.string.token_stats_pricing_invalid), isError = true)
            }
        }
    }

    fun clearActionMessage() {
        _actionMessage.value = null
    }

    /**
     * Ignores modelClass and always builds this ViewModel from the application context.
     */
    class Factory(private val context: Context) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            TokenUsageStatisticsViewModel(context.applicationContext) as T
    }
}

/** The price list as the statistics load fetches it. */
internal class TokenStatisticsPrices(private val manager: TokenStatsPriceManager) {
    suspend fun fetchModelPrices(): List<TokenStatsPriceSetting> = manager.allPriceSettings()
}
