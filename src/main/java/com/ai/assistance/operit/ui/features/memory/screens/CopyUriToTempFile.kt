/*
 * Copies the bytes behind a content URI into a given file and returns how many were copied, or
 * null if no stream opens.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import android.content.Context
import android.net.Uri

import java.io.File
import java.io.FileOutputStream

internal suspend fun copyUriToTempFile(context: Context, fileUri: Uri, tempFile: File): Long? {
    val inputStream = context.contentResolver.openInputStream(fileUri)
    // The target file is opened before the source is checked for null
    val fileOutputStream = FileOutputStream(tempFile)
    if (inputStream == null) {
        // Closes the already-opened output so its handle isn't left open.
        fileOutputStream.close()
        return null
    }
    return inputStream?.use { input ->
        fileOutputStream.use { outputStream ->
            input.copyTo(outputStream)
        }
    }
}
