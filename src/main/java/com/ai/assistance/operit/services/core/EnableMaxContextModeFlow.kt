/*
 * Presents an upstream ModelConfigData flow as a Boolean flow of the max-context-mode flag, doing
 * nothing until collected.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ModelConfigData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 专门的 Flow 用于将 ModelConfigData 映射为“启用最大上下文模式”设置。
 */
class EnableMaxContextModeFlow(private val upstream: Flow<ModelConfigData>) : Flow<Boolean> {
    /**
     * Each collection subscribes upstream anew and wraps the given collector, so two collectors
     * trigger two independent upstream collections.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(EnableMaxContextModeCollector(collector))
    }
}
