/*
 * Passes the model's name and the given URL to the download manager, suspending until that
 * download call returns.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.mnn.MnnModel
import com.ai.assistance.operit.data.mnn.MnnModelDownloadManager

/** Model download action */
private suspend fun downloadModelTertiary(
        downloadManager: MnnModelDownloadManager,
        model: MnnModel,
        downloadUrl: String
) {
    downloadManager.downloadModel(model.modelName, downloadUrl)
}
