/*
 * Wraps price saving as a function of a draft, and each invocation forwards that draft to
 * savePrice.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import com.ai.assistance.operit.data.stats.TokenStatsPriceDraft

internal class SavePriceAction(private val viewModel: TokenUsageStatisticsViewModel) : (TokenStatsPriceDraft) -> Unit {
    override fun invoke(draft: TokenStatsPriceDraft) {
        viewModel.savePrice(draft)
    }
}
