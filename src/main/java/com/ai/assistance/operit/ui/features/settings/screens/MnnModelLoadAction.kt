/*
 * Loads the model list on a coroutine, showing loading state meanwhile and storing either the
 * fetched list or an error message.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.mnn.MnnModel
import com.ai.assistance.operit.data.mnn.MnnModelDownloadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MnnModelLoadAction(
    private val scope: CoroutineScope,
    private val downloadManager: MnnModelDownloadManager,
    private val loadFailedMessage: String,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val modelList: MutableState<List<MnnModel>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            isLoading.value = true
            // Clearing the old error first keeps a stale message from showing during a retry.
            errorMessage.value = null
            // On failure, modelList keeps its previous contents; only errorMessage changes,
            // falling back to loadFailedMessage when the exception has no message.
            val result = downloadManager.fetchModelList()
            result.fold(
                onSuccess = {
                    modelList.value = it
                },
                onFailure = {
                    errorMessage.value = it.message ?: loadFailedMessage
                }
            )
            isLoading.value = false
        }
    }
}
