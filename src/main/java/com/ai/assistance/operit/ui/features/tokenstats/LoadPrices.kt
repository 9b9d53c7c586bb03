/*
 * Returns the price settings reported by the view model's manager through allPriceSettings.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import com.ai.assistance.operit.data.stats.TokenStatsPriceSetting

internal suspend fun TokenUsageStatisticsViewModel.loadPrices(): List<TokenStatsPriceSetting> =
    manager.allPriceSettings()
