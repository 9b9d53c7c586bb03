/*
 * Binds a scope, download manager, model and URL so one invocation begins downloading that model.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.mnn.MnnModel
import com.ai.assistance.operit.data.mnn.MnnModelDownloadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StartDownloadAction2(
    private val scope: CoroutineScope,
    private val downloadManager: MnnModelDownloadManager,
    private val model: MnnModel,
    private val downloadUrl: String
) : () -> Unit {
    override fun invoke() {
        // Work runs in a new coroutine on the given scope; invoke does not wait for it, and the
        // scope's cancellation also stops it.
        scope.launch {
            downloadManager.downloadModel(model.modelName, downloadUrl)
        }
    }
}
