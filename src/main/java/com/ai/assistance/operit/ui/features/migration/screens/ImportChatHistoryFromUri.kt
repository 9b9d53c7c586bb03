/*
 * Copies the document at a URI into a fixed cache file, passes that path to the migration manager,
 * and publishes progress and outcome through migrationState: Importing, then Imported with a count
 * or Failed with a localized message.
 */
package com.ai.assistance.operit.ui.features.migration.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.migration.ChatHistoryMigrationManager
import java.io.File
import java.io.FileOutputStream

/** Helper function to import chat history from a URI */
suspend fun importChatHistoryFromUri(
        context: Context,
        uri: Uri,
        migrationManager: ChatHistoryMigrationManager,
        migrationState: MutableState<MigrationState>
) {
    // Set before any I/O so observers see progress during the copy.
    migrationState.value = MigrationState.Importing

    try {
        // Create a temp file
        val tempFile = File(context.cacheDir, "import_temp.json")

        // Copy the content from URI to temp file
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(tempFile).use { output -> input.copyTo(output) }
        } ?: run {
            // A null stream means nothing was copied, so fail before calling the manager.
            migrationState.value = MigrationState.Failed(context.getString(R.string.migration_import_failed))
            return
        }

        // Import from the temp file
        val count = migrationManager.importChatHistoryFromBackup(tempFile.absolutePath)

        // Negative counts mean failure; zero is a successful import of nothing.
        if (count >= 0) {
            migrationState.value = MigrationState.Imported(count)
        } else {
            migrationState.value = MigrationState.Failed(context.getString(R.string.migration_import_failed))
        }
    } catch (e: Exception) {
        // Copy or import exceptions land here; a null message leaves the detail empty.
        migrationState.value = MigrationState.Failed(context.getString(R.string.migration_import_error, e.message ?: ""))
    }
}
