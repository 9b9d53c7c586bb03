/*
 * Starts a model download from a fixed URL when invoked, using the model's name as the download's
 * identifier.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.mnn.MnnModel
import com.ai.assistance.operit.data.mnn.MnnModelDownloadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StartDownloadAction(
    private val scope: CoroutineScope,
    private val downloadManager: MnnModelDownloadManager,
    private val model: MnnModel,
    private val downloadUrl: String
) : () -> Unit {
    override fun invoke() {
        // The call is launched as a coroutine in the supplied scope, so invoke returns at once and
        // cancelling that scope cancels the launched work.
        scope.launch {
            downloadManager.downloadModel(model.modelName, downloadUrl)
        }
    }
}
