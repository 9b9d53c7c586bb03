/*
 * Deletes the named model through the download manager, then resets the shared dialog state to
 * null.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.mnn.MnnModelDownloadManager

/** Model deletion action */
internal fun deleteModelAction(
        downloadManager: MnnModelDownloadManager,
        modelName: String,
        showDeleteDialog: MutableState<String?>
) {
    downloadManager.deleteModel(modelName)
    // This clears the model name that ModelItemContent stores when a delete is requested.
    showDeleteDialog.value = null
}
