/*
 * Updates a model config's connection fields, provider type, and MNN forward type and thread count
 * in one copy.
 */
package com.ai.assistance.operit.data.preferences

import com.ai.assistance.operit.data.model.ApiProviderType
import com.ai.assistance.operit.data.model.ModelConfigData

class UpdateModelConfigMnnTransform(
    private val apiKey: String,
    private val apiEndpoint: String,
    private val modelName: String,
    private val apiProviderType: ApiProviderType,
    private val mnnForwardType: Int,
    private val mnnThreadCount: Int
) : (ModelConfigData) -> ModelConfigData {
    /**
     * The MNN values are written whatever the provider type is. The tool-call flags and llama
     * settings keep their current values.
     */
    override fun invoke(config: ModelConfigData): ModelConfigData =
        config.copy(
            apiKey = apiKey,
            apiEndpoint = apiEndpoint,
            modelName = modelName,
            apiProviderType = apiProviderType,
            mnnForwardType = mnnForwardType,
            mnnThreadCount = mnnThreadCount
        )
}
