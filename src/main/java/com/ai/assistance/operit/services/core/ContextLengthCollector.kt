/*
 * Adapts a Float collector to accept ModelConfigData, passing on only the context length of each
 * received value.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ModelConfigData
import kotlinx.coroutines.flow.FlowCollector

/**
 * 专用的 FlowCollector，用于将 ModelConfigData 映射到其上下文长度。
 */
class ContextLengthCollector(
        private val downstream: FlowCollector<Float>
) : FlowCollector<ModelConfigData> {
    /**
     * Each incoming config yields exactly one downstream emission in the same order, and repeated
     * lengths are not filtered out.
     */
    override suspend fun emit(value: ModelConfigData) {
        downstream.emit(value.contextLength)
    }
}
