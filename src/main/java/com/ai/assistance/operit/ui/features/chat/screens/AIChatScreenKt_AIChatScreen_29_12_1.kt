/*
 * Runs the Android app export from the chat screen. It reads the current web content directory out
 * of Compose state and passes it, with the app metadata and icon, to the components-level
 * exportAndroidApp. It also passes two callback objects. The progress one writes into
 * exportProgress and exportStatus, and the completion one closes the progress dialog, stores the
 * result and opens the completion dialog.
 */
package com.ai.assistance.operit.ui.features.chat.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import java.io.File

internal suspend fun exportAndroidAppFromScreen(
    context: Context,
    packageName: String,
    appName: String,
    versionName: String,
    versionCode: String,
    iconUri: Uri?,
    webContentDir: MutableState<File?>,
    exportProgress: MutableState<Float>,
    exportStatus: MutableState<String>,
    showExportProgressDialog: MutableState<Boolean>,
    exportSuccess: MutableState<Boolean>,
    exportFilePath: MutableState<String?>,
    exportErrorMessage: MutableState<String?>,
    showExportCompleteDialog: MutableState<Boolean>
) {
    // The directory state must hold a file before this is called; a null value throws
    // NullPointerException here, so the export is never started.
    val currentWebContentDir = getWebContentDir(webContentDir)!!

    com.ai.assistance.operit.ui.features.chat.components.exportAndroidApp(
        context = context,
        packageName = packageName,
        appName = appName,
        versionName = versionName,
        versionCode = versionCode,
        iconUri = iconUri,
        webContentDir = currentWebContentDir,
        onProgress = AIChatScreenKt_AIChatScreen_29_12_1_1(
            exportProgress,
            exportStatus
        ),
        onComplete = AIChatScreenKt_AIChatScreen_29_12_1_2(
            showExportProgressDialog,
            exportSuccess,
            exportFilePath,
            exportErrorMessage,
            showExportCompleteDialog
        )
    )
}

private fun getWebContentDir(webContentDir: MutableState<File?>): File? {
    return webContentDir.value
}
