/*
 * Fetches the model list through the download manager and writes the outcome into three shared
 * states: the loading flag, the error text and the list.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.mnn.MnnModel
import com.ai.assistance.operit.data.mnn.MnnModelDownloadManager

/** Loads the available MNN models */
internal suspend fun loadModelList(
        downloadManager: MnnModelDownloadManager,
        loadFailedMessage: String,
        isLoading: MutableState<Boolean>,
        errorMessage: MutableState<String?>,
        modelList: MutableState<List<MnnModel>>
) {
    isLoading.value = true
    // Clearing first means an error from an earlier attempt is not shown during this one.
    errorMessage.value = null

    val result = downloadManager.fetchModelList()

    if (result.isSuccess) {
        // A success with a null value gives an empty list.
        modelList.value = result.getOrNull() ?: emptyList()
    } else {
        // On failure the list keeps its previous value.
        errorMessage.value = result.exceptionOrNull()?.message ?: loadFailedMessage
    }

    // Reset on both the success and failure branches.
    isLoading.value = false
}
