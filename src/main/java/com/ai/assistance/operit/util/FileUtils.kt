package com.ai.assistance.operit.util

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File

object FileUtils {
    private const val TAG = "FileUtils"

    /**
     * Copies the content at [uri] into the app's files as [fileName] (plus the extension of its
     * type) and returns the copy's file Uri, or null when it cannot be read.
     */
    fun copyFileToInternalStorage(context: Context, uri: Uri, fileName: String): Uri? {
        return try {
            val extension = context.contentResolver.getType(uri)
                ?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
                ?: uri.lastPathSegment?.substringAfterLast('.', "")?.takeIf { it.length in 1..5 }
            val name = if (extension.isNullOrEmpty()) fileName else "$fileName.$extension"
            val target = File(context.filesDir, name)
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { source -> target.outputStream().use { source.copyTo(it) } }
            Uri.fromFile(target)
        } catch (e: Exception) {
            AppLogger.e(TAG, "Copy of $uri failed", e)
            null
        }
    }
}
