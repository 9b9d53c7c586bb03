/*
 * Replaces a model config's API key, endpoint and model name together in one copy. The provider
 * type and local-runtime settings are left as they were.
 */
package com.ai.assistance.operit.data.preferences

import com.ai.assistance.operit.data.model.ModelConfigData

class UpdateModelConfigKeysTransform(
    private val apiKey: String,
    private val apiEndpoint: String,
    private val modelName: String
) : (ModelConfigData) -> ModelConfigData {
    override fun invoke(config: ModelConfigData): ModelConfigData =
        config.copy(
            apiKey = apiKey,
            apiEndpoint = apiEndpoint,
            modelName = modelName
        )
}
