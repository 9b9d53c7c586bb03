/*
 * Suspending function that, for a config id, forwards every value of that config's model config
 * flow to the collector, nulls included, and suspends until the flow completes.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ModelConfigData
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private class ModelConfigCollector(
    private val delegate: ApiConfigDelegate
) : suspend (FlowCollector<ModelConfigData?>, String) -> Unit {

    override suspend fun invoke(
        collector: FlowCollector<ModelConfigData?>,
        configId: String
    ) {
        collector.emitAll(delegate.modelConfigManager.getModelConfigFlow(configId))
    }
}
