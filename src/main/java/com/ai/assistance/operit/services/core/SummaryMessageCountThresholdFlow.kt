/*
 * Emits each model config's summary message count threshold, one Int per config, collecting the
 * source again on every collect.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ModelConfigData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class SummaryMessageCountThresholdFlow(
    private val source: Flow<ModelConfigData>
) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect { config ->
            collector.emit(config.summaryMessageCountThreshold)
        }
    }
}
