/*
 * Wraps the view model's price deletion as a one-argument function, passing each setting unchanged
 * to deletePrice.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import com.ai.assistance.operit.data.stats.TokenStatsPriceSetting

internal class DeletePriceAction(private val viewModel: TokenUsageStatisticsViewModel) : (TokenStatsPriceSetting) -> Unit {
    override fun invoke(setting: TokenStatsPriceSetting) {
        viewModel.deletePrice(setting)
    }
}
