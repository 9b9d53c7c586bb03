/*
 * Adapts toggleModel into a function of a model string, which is passed to the view model
 * unchanged.
 */
package com.ai.assistance.operit.ui.features.tokenstats

internal class ToggleModelAction(private val viewModel: TokenUsageStatisticsViewModel) : (String) -> Unit {
    override fun invoke(model: String) {
        viewModel.toggleModel(model)
    }
}
