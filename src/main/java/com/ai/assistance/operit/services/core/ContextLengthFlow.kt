/*
 * Exposes an upstream ModelConfigData flow as a Float flow of context lengths, working lazily per
 * collection.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ModelConfigData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 一个专门的 Flow 类，用于监听 ModelConfigData 中的上下文长度。
 */
class ContextLengthFlow(private val upstream: Flow<ModelConfigData>) : Flow<Float> {
    /**
     * Every collect call starts a new upstream collection through a fresh ContextLengthCollector,
     * and any upstream exception reaches the caller uncaught.
     */
    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect(ContextLengthCollector(collector))
    }
}
