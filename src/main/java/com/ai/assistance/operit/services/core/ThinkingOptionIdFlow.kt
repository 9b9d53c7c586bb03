/*
 * Emits each model config's thinking option id, one String per config, collecting the source again
 * for every collector.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ModelConfigData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ThinkingOptionIdFlow(
    private val source: Flow<ModelConfigData>
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect { config -> collector.emit(config.thinkingOptionId) }
    }
}
