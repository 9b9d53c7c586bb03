/*
 * Adapts the view model's load call into a no-argument function value.
 */
package com.ai.assistance.operit.ui.features.tokenstats

internal class LoadAction(private val viewModel: TokenUsageStatisticsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.load()
    }
}
