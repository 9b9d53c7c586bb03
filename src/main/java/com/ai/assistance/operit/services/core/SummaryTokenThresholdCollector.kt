/*
 * Adapts a Float collector to accept ModelConfigData by forwarding only its summary token
 * threshold.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ModelConfigData
import kotlinx.coroutines.flow.FlowCollector

/**
 * SummaryTokenThresholdFlow 的 FlowCollector。
 */
class SummaryTokenThresholdCollector(
    private val downstream: FlowCollector<Float>
) : FlowCollector<ModelConfigData> {
    /**
     * One downstream emit per incoming config, preserving order, so an unchanged threshold is
     * emitted again.
     */
    override suspend fun emit(value: ModelConfigData) {
        downstream.emit(value.summaryTokenThreshold)
    }
}
