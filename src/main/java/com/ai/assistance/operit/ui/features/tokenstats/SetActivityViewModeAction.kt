/*
 * Turns setActivityViewMode into a function value that takes a mode and forwards it unchanged to
 * the view model.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import com.ai.assistance.operit.data.stats.TokenActivityViewMode

internal class SetActivityViewModeAction(private val viewModel: TokenUsageStatisticsViewModel) : (TokenActivityViewMode) -> Unit {
    override fun invoke(mode: TokenActivityViewMode) {
        viewModel.setActivityViewMode(mode)
    }
}
