/*
 * Turns an upstream ModelConfigData flow into a cold Boolean flow of summary-enabled flags for
 * EnableSummaryCollector to feed.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ModelConfigData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 专门的 Flow 用于将 ModelConfigData 映射为“启用摘要”设置。
 */
class EnableSummaryFlow(private val upstream: Flow<ModelConfigData>) : Flow<Boolean> {
    /**
     * Upstream collection begins only here and ends when upstream completes or throws, since
     * nothing is caught.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(EnableSummaryCollector(collector))
    }
}
