/*
 * Flow collector that passes each emitted scroll offset to the view model's updateScrollPosition,
 * one call per emit.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import com.ai.assistance.operit.ui.features.assistant.viewmodel.AssistantConfigViewModel

import kotlinx.coroutines.flow.FlowCollector

class ScrollPositionCollector(
    private val viewModel: AssistantConfigViewModel
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel.updateScrollPosition(value)
    }
}
