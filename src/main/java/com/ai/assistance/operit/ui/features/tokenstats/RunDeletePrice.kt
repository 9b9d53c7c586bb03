/*
 * Removes a price setting and then reloads the screen data, reporting any failure through
 * _actionMessage.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.stats.TokenStatsPriceScope
import com.ai.assistance.operit.data.stats.TokenStatsPriceSetting
import java.util.concurrent.CancellationException

internal suspend fun TokenUsageStatisticsViewModel.runDeletePrice(setting: TokenStatsPriceSetting) {
    try {
        // CONFIG scope needs a non-null configId; a missing one makes requireNotNull throw
        // IllegalArgumentException, which the catch below reports as a failure.
        if (setting.scope == TokenStatsPriceScope.CONFIG) {
            manager.resetConfigPrice(
                providerModel = setting.providerModel,
                configId = requireNotNull(setting.configId)
            )
        } else {
            manager.restoreBuiltInPrice(setting.providerModel)
        }
        // The reload runs only after the reset or restore succeeds.
        load()
    } catch (error: CancellationException) {
        // Cancellation is rethrown so that a cancelled coroutine is not reported as a delete
        // failure.
        throw error
    } catch (error: Exception) {
        _actionMessage.value = TokenStatsActionMessage(stringResolver(
                R.string.token_stats_pricing_delete_failed
            ), isError = true)
    }
}
