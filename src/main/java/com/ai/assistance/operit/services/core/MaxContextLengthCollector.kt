/*
 * Adapts a Float collector to accept ModelConfigData, passing on only the maximum context length
 * of each value.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ModelConfigData
import kotlinx.coroutines.flow.FlowCollector

/**
 * MaxContextLengthFlow 的 FlowCollector。
 */
class MaxContextLengthCollector(
    private val downstream: FlowCollector<Float>
) : FlowCollector<ModelConfigData> {
    /**
     * Exactly one downstream emission per incoming config, in the same order, without dropping
     * repeated values.
     */
    override suspend fun emit(value: ModelConfigData) {
        downstream.emit(value.maxContextLength)
    }
}
