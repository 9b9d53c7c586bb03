/*
 * Applies a full set of API and local-runtime settings to a model config in one copy. The
 * tool-call flags are normalised to match the provider: tool calling is forced off for MNN, and
 * strict tool calling can be on only when tool calling is on.
 */
package com.ai.assistance.operit.data.preferences

import com.ai.assistance.operit.data.model.ApiProviderType
import com.ai.assistance.operit.data.model.ModelConfigData

class UpdateApiSettingsFullTransform(
        private val apiProviderType: ApiProviderType,
        private val enableToolCall: Boolean,
        private val strictToolCall: Boolean,
        private val apiKey: String,
        private val apiEndpoint: String,
        private val modelName: String,
        private val mnnForwardType: Int,
        private val mnnThreadCount: Int,
        private val llamaThreadCount: Int,
        private val llamaContextSize: Int,
        private val enableDirectImageProcessing: Boolean,
        private val enableDirectAudioProcessing: Boolean,
        private val enableDirectVideoProcessing: Boolean,
        private val enableGoogleSearch: Boolean
) : (ModelConfigData) -> ModelConfigData {
    override fun invoke(config: ModelConfigData): ModelConfigData {
        // MNN always gets false whatever was requested; for example, provider MNN with
        // enableToolCall=true stores false.
        val forcedEnableToolCall =
                if (apiProviderType == ApiProviderType.MNN) {
                    false
                } else {
                    enableToolCall
                }

        // This is derived from the forced value rather than the raw argument, so MNN with
        // strictToolCall=true also stores false.
        val forcedStrictToolCall =
                if (forcedEnableToolCall) {
                    strictToolCall
                } else {
                    false
                }

        // All other listed fields are taken verbatim from the constructor. Fields not listed, such
        // as name or keyIndex, keep the config's current values.
        return config.copy(
                apiKey = apiKey,
                apiEndpoint = apiEndpoint,
                modelName = modelName,
                apiProviderType = apiProviderType,
                mnnForwardType = mnnForwardType,
                mnnThreadCount = mnnThreadCount,
                llamaThreadCount = llamaThreadCount,
                llamaContextSize = llamaContextSize,
                enableDirectImageProcessing = enableDirectImageProcessing,
                enableDirectAudioProcessing = enableDirectAudioProcessing,
                enableDirectVideoProcessing = enableDirectVideoProcessing,
                enableGoogleSearch = enableGoogleSearch,
                enableToolCall = forcedEnableToolCall,
                strictToolCall = forcedStrictToolCall
        )
    }
}
