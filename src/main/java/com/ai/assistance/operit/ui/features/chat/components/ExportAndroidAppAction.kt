/*
 * Runs an Android app export as a suspending callback and mirrors its progress and outcome into
 * Compose states. The web content directory is read from its state only at call time, so it must
 * be set first. Each progress report updates both the progress value and the status text. On
 * completion, the progress dialog is hidden before the success flag, file path and error message
 * are recorded and the completion dialog is shown.
 */
package com.ai.assistance.operit.ui.features.chat.components

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class ExportAndroidAppAction(
    private val context: Context,
    private val packageName: String,
    private val appName: String,
    private val versionName: String,
    private val versionCode: String,
    private val iconUri: Uri,
    private val webContentDirState: MutableState<File?>,
    private val exportProgressState: MutableState<Float>,
    private val exportStatusState: MutableState<String>,
    private val showExportProgressDialogState: MutableState<Boolean>,
    private val exportSuccessState: MutableState<Boolean>,
    private val exportFilePathState: MutableState<String?>,
    private val exportErrorMessageState: MutableState<String?>,
    private val showExportCompleteDialogState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null directory state throws here, before any export work starts.
        val webContentDir = webContentDirState.value!!
        exportAndroidApp(
            context = context,
            packageName = packageName,
            appName = appName,
            versionName = versionName,
            versionCode = versionCode,
            iconUri = iconUri,
            webContentDir = webContentDir,
            onProgress = { progress, status ->
                exportProgressState.value = progress
                exportStatusState.value = status
            },
            onComplete = { success, filePath, errorMessage ->
                showExportProgressDialogState.value = false
                exportSuccessState.value = success
                exportFilePathState.value = filePath
                exportErrorMessageState.value = errorMessage
                showExportCompleteDialogState.value = true
            }
        )
    }
}
