/*
 * Caches each emitted chat model config on the delegate and applies it once the active id is set
 * and matches, so whichever of id or config arrives last completes initialization.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ModelConfigData
import kotlinx.coroutines.flow.FlowCollector

class ChatModelConfigCollector(
    private val delegate: ApiConfigDelegate
) : FlowCollector<ModelConfigData> {

    override suspend fun emit(value: ModelConfigData) {
        delegate._activeChatModelConfig.value = value
        if (delegate._functionalConfigInitialized.value && value.id == delegate._activeConfigId.value) {
            delegate.updateStateFromConfig(value)
            delegate._isInitialized.value = true
        }
    }
}
