/*
 * Adapts selectAllModels into a no-argument function that delegates straight to the view model.
 */
package com.ai.assistance.operit.ui.features.tokenstats

internal class SelectAllModelsAction(private val viewModel: TokenUsageStatisticsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.selectAllModels()
    }
}
