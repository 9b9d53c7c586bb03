/*
 * Wraps toggleTokenDisplayUnit as a no-argument function that calls it once per invocation.
 */
package com.ai.assistance.operit.ui.features.tokenstats

internal class ToggleDisplayUnitAction(private val viewModel: TokenUsageStatisticsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.toggleTokenDisplayUnit()
    }
}
