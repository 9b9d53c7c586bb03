/*
 * Reads a prompt-tag JSON file, imports it through the tag manager, and shows a long toast with
 * either the created, updated and skipped counts or a failure message.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.PromptTagManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Imports prompt tags from the selected JSON file. */
internal suspend fun importPromptTagsFromFile(
        promptTagManager: PromptTagManager,
        context: Context,
        isTagImporting: MutableState<Boolean>,
        fileUri: Uri
) {
    // Raised before any work so the UI can show the import is running; the finally block lowers it
    // whether the import succeeds or throws.
    isTagImporting.value = true
    try {
        // Only the file read runs on the IO dispatcher; the import and the toasts run in the
        // caller's context.
        val jsonContent = withContext(Dispatchers.IO) { readJsonContent(context, fileUri) }
        val summary = importPromptTagsFromJsonContent(
            jsonContent,
            promptTagManager
        )
        Toast.makeText(
            context,
            context.getString(
                R.string.tag_import_summary,
                summary.createdCount,
                summary.updatedCount,
                summary.skippedCount
            ),
            Toast.LENGTH_LONG
        ).show()
    } catch (e: Exception) {
        val rawMessage = e.message
        // The messages "invalid format" and "missing tags array" both show the invalid-format
        // text, a null message shows the unknown-error text, and any other message is shown as is.
        val displayMessage = when (rawMessage) {
            "invalid format" -> context.getString(R.string.tag_import_invalid_format)
            "missing tags array" -> context.getString(R.string.tag_import_invalid_format)
            null -> context.getString(R.string.unknown_error)
            else -> rawMessage
        }
        Toast.makeText(
            context,
            context.getString(R.string.import_failed, displayMessage),
            Toast.LENGTH_LONG
        ).show()
    } finally {
        isTagImporting.value = false
    }
}
