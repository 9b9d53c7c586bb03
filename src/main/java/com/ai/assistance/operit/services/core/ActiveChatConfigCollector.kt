/*
 * Takes the per-function config-id map, records its CHAT entry (or "default") as the delegate's
 * active id, and marks initialization done only when the cached chat model config already has that
 * id.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.FunctionType
import kotlinx.coroutines.flow.FlowCollector

class ActiveChatConfigCollector(
    private val delegate: ApiConfigDelegate
) : FlowCollector<Map<FunctionType, String>> {

    override suspend fun emit(value: Map<FunctionType, String>) {
        val configId = value[FunctionType.CHAT] ?: "default"
        // A changed id clears readiness until a config with the matching id is applied.
        if (delegate._activeConfigId.value != configId) {
            delegate._isInitialized.value = false
        }
        delegate._activeConfigId.value = configId
        delegate._functionalConfigInitialized.value = true

        val currentConfig = delegate._activeChatModelConfig.value
        if (currentConfig != null && currentConfig.id == configId) {
            delegate.updateStateFromConfig(currentConfig)
            delegate._isInitialized.value = true
        }
    }
}
