/*
 * Makes the same toggleTokenDisplayUnit call as ToggleDisplayUnitAction, so invoking either one
 * has the same effect.
 */
package com.ai.assistance.operit.ui.features.tokenstats

internal class ToggleDisplayUnitSecondAction(private val viewModel: TokenUsageStatisticsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.toggleTokenDisplayUnit()
    }
}
