/*
 * Sends each integer collected from a flow to the view model's scroll position update.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import com.ai.assistance.operit.ui.features.assistant.viewmodel.AssistantConfigViewModel
import kotlinx.coroutines.flow.FlowCollector

// 收集滚动位置的Flow收集器
class AssistantScrollPositionCollector<T>(
    private val viewModel: AssistantConfigViewModel
) : FlowCollector<Int> {
    /**
     * Runs once per value in emission order, and the flow waits until it returns.
     */
    override suspend fun emit(value: Int) {
        // 更新ViewModel中的滚动位置
        viewModel.updateScrollPosition(value)
    }
}
