/*
 * Returns a copy of a model config with the multiple-key switch and the key pool replaced
 * together. Every other field, including keyIndex, keeps its current value.
 */
package com.ai.assistance.operit.data.preferences

import com.ai.assistance.operit.data.model.ApiKeyInfo
import com.ai.assistance.operit.data.model.ModelConfigData

/** API key pool transformation. */
class UpdateApiKeyPoolSettingsTransform(
        private val useMultipleApiKeys: Boolean,
        private val apiKeyPool: List<ApiKeyInfo>
) : (ModelConfigData) -> ModelConfigData {
    /**
     * Both values are written as given, so a true flag with an empty pool is stored unchanged.
     */
    override fun invoke(config: ModelConfigData): ModelConfigData {
        return config.copy(
                useMultipleApiKeys = useMultipleApiKeys,
                apiKeyPool = apiKeyPool
        )
    }
}
