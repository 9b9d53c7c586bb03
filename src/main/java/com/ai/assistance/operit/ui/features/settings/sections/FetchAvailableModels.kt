package com.ai.assistance.operit.ui.features.settings.sections

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.ApiProviderType
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.model.ModelOption
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.data.preferences.ModelConfigManager

/**
 * The model list of the entered endpoint and key (the built-in key when none is entered), fetched
 * the way the model config screen's refresh button does. Local engines (MNN, llama) and tool
 * packages have no remote list: they fail with the models-list error. The other input states are
 * taken as the caller holds them and change nothing in the request.
 */
@Suppress("UNUSED_PARAMETER")
internal suspend fun fetchAvailableModels(
    isCodexProvider: Boolean,
    isMnnProvider: Boolean,
    context: Context,
    isLlamaProvider: Boolean,
    isToolPkgProvider: Boolean,
    selectedApiProvider: ApiProviderType,
    config: ModelConfigData?,
    configManager: ModelConfigManager,
    apiKeyInputState: MutableState<String>,
    apiEndpointInputState: MutableState<String>,
    modelNameInputState: MutableState<String>,
    selectedProviderTypeIdState: MutableState<String>,
    enableDirectImageProcessingInputState: MutableState<Boolean>,
    enableDirectAudioProcessingInputState: MutableState<Boolean>,
    enableDirectVideoProcessingInputState: MutableState<Boolean>,
    enableGoogleSearchInputState: MutableState<Boolean>,
    enableDeepSeekWebSearchInputState: MutableState<Boolean>,
    enableCodexWebSearchInputState: MutableState<Boolean>,
    enableClaude1hPromptCacheInputState: MutableState<Boolean>,
    enableToolCallInputState: MutableState<Boolean>
): Result<List<ModelOption>> = runCatching {
    if (isMnnProvider || isLlamaProvider || isToolPkgProvider || selectedApiProvider == ApiProviderType.MNN) {
        throw IllegalStateException(context.getString(R.string.refresh_models_failed))
    }
    val key = apiKeyInputState.value.trim().ifEmpty { config?.apiKey?.trim().orEmpty() }.ifEmpty { ApiPreferences.getDefaultApiKey() }
    val endpoint = apiEndpointInputState.value.trim().ifEmpty { config?.apiEndpoint.orEmpty() }
    requestModelList(endpoint, key)
}
