/*
 * Adapts a Boolean collector to accept ModelConfigData by forwarding only the enableSummary flag.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ModelConfigData
import kotlinx.coroutines.flow.FlowCollector

/**
 * EnableSummaryFlow 的 FlowCollector。
 */
class EnableSummaryCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<ModelConfigData> {
    /**
     * Sends one value downstream per config received, keeping order and repeating identical flags.
     */
    override suspend fun emit(value: ModelConfigData) {
        downstream.emit(value.enableSummary)
    }
}
