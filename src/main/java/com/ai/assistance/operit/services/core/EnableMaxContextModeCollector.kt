/*
 * Adapts a Boolean collector to accept ModelConfigData by forwarding just its enableMaxContextMode
 * flag.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ModelConfigData
import kotlinx.coroutines.flow.FlowCollector

/**
 * EnableMaxContextModeFlow 的 FlowCollector。
 */
class EnableMaxContextModeCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<ModelConfigData> {
    /**
     * One downstream emit per incoming config, in order, so unchanged flags are sent again rather
     * than deduplicated.
     */
    override suspend fun emit(value: ModelConfigData) {
        downstream.emit(value.enableMaxContextMode)
    }
}
