/*
 * Imports a user-picked file into the memory view model. Text MIME types are read straight from
 * the Uri. Any other type is copied into the app cache and read through the tool helper, and the
 * copy is deleted in the finally block. Failures are logged, not rethrown, so nothing is imported.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import android.content.Context
import android.net.Uri
import com.ai.assistance.operit.core.tools.StringResultData
import com.ai.assistance.operit.ui.features.memory.viewmodel.MemoryViewModel
import com.ai.assistance.operit.util.AppLogger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun processPickedFile(
    viewModel: MemoryViewModel,
    fileUri: Uri,
    context: Context
) {
    var tempFile: File? = null
    try {
        val (displayName, mimeType) =
            withContext(Dispatchers.IO) { readFileNameAndType(context, fileUri) }

        // A null MIME type counts as non-text, so it takes the copy path.
        if (mimeType?.startsWith("text") == true) {
            val content = withContext(Dispatchers.IO) { readUriText(context, fileUri) }
            viewModel.importDocument(displayName, fileUri.toString(), content)
        } else {
            // Non-text files are copied to the cache so the import tool can read them
            val cacheDir = context.cacheDir
            // File(displayName).name keeps only the last path segment; for example, "a/b.pdf"
            // becomes "b.pdf".
            val target = File(cacheDir, File(displayName).name)
            // Names like ".." resolve outside the cache directory, so they are rejected before
            // anything is written.
            if (target.canonicalFile.parentFile != cacheDir.canonicalFile) {
                throw IllegalArgumentException("Invalid file name: $displayName")
            }
            // This is assigned before copying, so the finally block also deletes a partial copy if
            // the copy throws.
            tempFile = target
            withContext(Dispatchers.IO) {
                copyUriToFile(context, fileUri, tempFile)
            }

            val result = withContext(Dispatchers.IO) { readFileWithTool(context, tempFile) }
            if (result.success) {
                val rawContent = result.result
                val content = when (rawContent) {
                    is StringResultData -> rawContent.value
                    else -> rawContent.toString()
                }
                viewModel.importDocument(displayName, fileUri.toString(), content)
            } else {
                AppLogger.e("MemoryScreen", "Tool execution failed: ${result.error}")
            }
        }
    } catch (e: Exception) {
        AppLogger.e("MemoryScreen", "Error processing file: $fileUri", e)
    } finally {
        tempFile?.delete()
    }
}
