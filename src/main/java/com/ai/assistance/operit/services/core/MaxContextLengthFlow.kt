/*
 * Exposes an upstream ModelConfigData flow as a Float flow of maximum context lengths, mapped
 * lazily per collection.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ModelConfigData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 专门的 Flow 用于将 ModelConfigData 映射到其最大上下文长度。
 */
class MaxContextLengthFlow(private val upstream: Flow<ModelConfigData>) : Flow<Float> {
    /**
     * Each collect call runs a fresh upstream collection through a new MaxContextLengthCollector,
     * and upstream exceptions propagate uncaught.
     */
    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect(MaxContextLengthCollector(collector))
    }
}
