/*
 * Callable object that launches a coroutine in the given scope and hands everything it captured to
 * fetchModels when invoked. It passes the MutableState holders themselves rather than their
 * values, so fetchModels sees whatever those states hold when the coroutine runs.
 * isUsingDefaultApiKey, context and showNotification are fixed when the action is built.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.ApiProviderType
import com.ai.assistance.operit.data.model.ModelOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("FunctionName")
internal class RefreshModelsAction(
    private val scope: CoroutineScope,
    private val isUsingDefaultApiKey: Boolean,
    private val context: Context,
    private val showNotification: (String) -> Unit,
    private val apiEndpointInput: MutableState<String>,
    private val apiKeyInput: MutableState<String>,
    private val isLoadingModels: MutableState<Boolean>,
    private val selectedApiProvider: MutableState<ApiProviderType>,
    private val modelsList: MutableState<List<ModelOption>>,
    private val modelLoadError: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // invoke returns at once, and fetchModels runs inside scope, so cancelling that scope also
        // cancels the launched coroutine.
        scope.launch {
            fetchModels(
                isUsingDefaultApiKey = isUsingDefaultApiKey,
                context = context,
                showNotification = showNotification,
                apiEndpointInput = apiEndpointInput,
                apiKeyInput = apiKeyInput,
                isLoadingModels = isLoadingModels,
                selectedApiProvider = selectedApiProvider,
                modelsList = modelsList,
                modelLoadError = modelLoadError
            )
        }
    }
}
