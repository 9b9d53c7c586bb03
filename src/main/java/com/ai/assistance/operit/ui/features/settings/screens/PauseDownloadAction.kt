/*
 * Turns the download manager's pause call into a no-argument function that identifies the download
 * by the model's name.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.mnn.MnnModel
import com.ai.assistance.operit.data.mnn.MnnModelDownloadManager

internal class PauseDownloadAction(
    private val downloadManager: MnnModelDownloadManager,
    private val model: MnnModel
) : () -> Unit {
    override fun invoke() {
        downloadManager.pauseDownload(model.modelName)
    }
}
