/*
 * Switches the activity card's view mode. It works out the new range, saves the mode and range,
 * updates the state and reloads. Only the cumulative mode queries the store, which it does for the
 * first recorded date of the selected models.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import com.ai.assistance.operit.data.stats.TokenActivityViewMode
import com.ai.assistance.operit.data.stats.TokenStatsQueryParams
import com.ai.assistance.operit.data.stats.TokenStatsQueryService
import com.ai.assistance.operit.util.AppLogger

import java.time.LocalDate
import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.update

internal suspend fun TokenUsageStatisticsViewModel.setActivityViewModeInternal(
    mode: TokenActivityViewMode,
    providerModels: Set<String>,
    anchorDate: LocalDate
) {
    try {
        // Only the cumulative view needs the earliest recorded date.
        val earliestOccurredDate =
            if (mode == TokenActivityViewMode.CUMULATIVE) {
                TokenStatsQueryService.earliestOccurredDate(
                    context = appContext,
                    params =
                        TokenStatsQueryParams(
                            providerModels = providerModels
                        ),
                    zone = zone
                )
            } else {
                null
            }
        // With no recorded usage, the function returns here, so nothing is saved and the mode
        // stays as it was.
        val nextRange =
            activityRangeForMode(
                mode = mode,
                anchorDate = anchorDate,
                earliestOccurredDate = earliestOccurredDate,
                zone = zone
            ) ?: return
        settings.saveActivityViewMode(mode)
        settings.saveTimeRange(nextRange)
        _state.update {
            it.copy(
                activity = it.activity.copy(viewMode = mode),
                range = nextRange
            )
        }
        load()
    } catch (e: CancellationException) {
        // Cancellation is rethrown. Any other failure is only logged, and the state is left
        // unchanged.
        throw e
    } catch (e: Exception) {
        AppLogger.e(tag, "Failed to change token activity view mode", e)
    }
}
