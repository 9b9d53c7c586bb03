/*
 * Pipes every value of the model config flow for the given id into the supplied collector,
 * suspending until that flow completes.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ModelConfigData
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class ModelConfigFlatMapper(
    private val delegate: ApiConfigDelegate
) {
    suspend fun invoke(collector: FlowCollector<ModelConfigData>, configId: String) {
        collector.emitAll(delegate.modelConfigManager.getModelConfigFlow(configId))
    }
}
