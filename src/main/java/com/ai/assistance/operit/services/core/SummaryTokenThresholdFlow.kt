/*
 * Presents an upstream ModelConfigData flow as a cold Float flow of summary token thresholds, with
 * mapping delegated to SummaryTokenThresholdCollector.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ModelConfigData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 专门的 Flow 用于将 ModelConfigData 映射到其摘要 token 阈值。
 */
class SummaryTokenThresholdFlow(private val upstream: Flow<ModelConfigData>) : Flow<Float> {
    /**
     * Every collection subscribes upstream anew, so separate collectors each trigger their own
     * upstream run and receive every threshold.
     */
    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect(SummaryTokenThresholdCollector(collector))
    }
}
