/*
 * Loads the models a provider offers and writes them into Compose state. The fetch itself is done
 * by fetchAvailableModels, which receives the provider flags, the saved config and every
 * input-field state. This function only manages the loading flag, the result list and the error
 * message. A failure can arrive as a failed Result or as a thrown exception, and both paths store
 * the same formatted message and show a notification. Cancellation is rethrown, and once the try
 * block is entered the loading flag is cleared on every exit.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.ApiProviderType
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.model.ModelOption
import com.ai.assistance.operit.data.preferences.ModelConfigManager

/**
 * modelsListState is written only on success, so a failed refresh keeps the previously loaded list
 * on screen.
 */
private suspend fun refreshModelList(
        canRequestModelList: Boolean,
        context: Context,
        showNotification: (String) -> Unit,
        isLoadingModelsState: MutableState<Boolean>,
        isCodexProvider: Boolean,
        isMnnProvider: Boolean,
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
        enableToolCallInputState: MutableState<Boolean>,
        modelsListState: MutableState<List<ModelOption>>,
        modelLoadErrorState: MutableState<String?>
) {
    // Returns before touching any state, so the loading flag is never set when a request is not
    // allowed.
    if (!canRequestModelList) return

    // Set just before the try, so the finally block always pairs it with a reset to false.
    isLoadingModelsState.value = true
    try {
        val modelsResult =
                fetchAvailableModels(
                        isCodexProvider = isCodexProvider,
                        isMnnProvider = isMnnProvider,
                        context = context,
                        isLlamaProvider = isLlamaProvider,
                        isToolPkgProvider = isToolPkgProvider,
                        selectedApiProvider = selectedApiProvider,
                        config = config,
                        configManager = configManager,
                        apiKeyInputState = apiKeyInputState,
                        apiEndpointInputState = apiEndpointInputState,
                        modelNameInputState = modelNameInputState,
                        selectedProviderTypeIdState = selectedProviderTypeIdState,
                        enableDirectImageProcessingInputState =
                                enableDirectImageProcessingInputState,
                        enableDirectAudioProcessingInputState =
                                enableDirectAudioProcessingInputState,
                        enableDirectVideoProcessingInputState =
                                enableDirectVideoProcessingInputState,
                        enableGoogleSearchInputState = enableGoogleSearchInputState,
                        enableDeepSeekWebSearchInputState = enableDeepSeekWebSearchInputState,
                        enableCodexWebSearchInputState = enableCodexWebSearchInputState,
                        enableClaude1hPromptCacheInputState = enableClaude1hPromptCacheInputState,
                        enableToolCallInputState = enableToolCallInputState
                )

        // On success the whole list is replaced. An earlier message in modelLoadErrorState is
        // cleared.
        if (modelsResult.isSuccess) {
            modelsListState.value = modelsResult.getOrThrow()
            modelLoadErrorState.value = null
        } else {
            // A failure whose exception has no message, or no exception at all, falls back to the
            // localized unknown-error text before being formatted into the failure string.
            val error = modelsResult.exceptionOrNull()?.message
                    ?: context.getString(R.string.unknown_error)
            modelLoadErrorState.value =
                context.getString(R.string.refresh_models_list_failed, error)
            // modelLoadErrorState has just been set to a non-null string, so the
            // refresh_models_failed fallback is not reached on this path.
            showNotification(
                modelLoadErrorState.value
                    ?: context.getString(R.string.refresh_models_failed)
            )
        }
    } catch (e: Exception) {
        // Rethrowing cancellation lets the coroutine stop normally; catching it here would report
        // a cancelled refresh as a model-loading error.
        if (e is CancellationException) throw e
        val error = e.message ?: context.getString(R.string.unknown_error)
        modelLoadErrorState.value =
            context.getString(R.string.refresh_models_list_failed, error)
        showNotification(
            modelLoadErrorState.value
                ?: context.getString(R.string.refresh_models_failed)
        )
    } finally {
        // Runs after success, failure, a thrown exception or cancellation alike, so the loading
        // flag cannot stay true.
        isLoadingModelsState.value = false
    }
}
