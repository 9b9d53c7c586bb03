/*
 * Sets a model config's API key, endpoint, model name and provider type together in one copy.
 */
package com.ai.assistance.operit.data.preferences

import com.ai.assistance.operit.data.model.ApiProviderType
import com.ai.assistance.operit.data.model.ModelConfigData

class UpdateModelConfigProviderTransform(
    private val apiKey: String,
    private val apiEndpoint: String,
    private val modelName: String,
    private val apiProviderType: ApiProviderType
) : (ModelConfigData) -> ModelConfigData {
    /**
     * Tool-call flags are not adjusted here, so switching the provider to MNN keeps any existing
     * enableToolCall value.
     */
    override fun invoke(config: ModelConfigData): ModelConfigData =
        config.copy(
            apiKey = apiKey,
            apiEndpoint = apiEndpoint,
            modelName = modelName,
            apiProviderType = apiProviderType
        )
}
