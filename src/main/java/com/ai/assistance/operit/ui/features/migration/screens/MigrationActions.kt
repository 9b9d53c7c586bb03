/*
 * Builds click handlers for the migration screen's manual actions: each function returns a lambda
 * that does its work only when invoked. The export handler launches in the given scope and reports
 * Exporting, then Exported or Failed, through migrationState. The picker handler only opens the
 * system document picker; the picked file is handled by the launcher's callback.
 */
package com.ai.assistance.operit.ui.features.migration.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.migration.ChatHistoryMigrationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Manual backup: writes all chats into a backup file and shows where it went. */
internal fun startMigrationAction(
    scope: CoroutineScope,
    migrationManager: ChatHistoryMigrationManager,
    context: Context,
    migrationState: MutableState<MigrationState>
): () -> Unit = {
    scope.launch {
        // Exporting is set first so the screen shows progress while the backup is written.
        migrationState.value = MigrationState.Exporting
        // The outcome replaces Exporting in one assignment: the backup's absolute path on success,
        // or the exception's message (its class name when the message is null) on any exception.
        migrationState.value =
            try {
                MigrationState.Exported(migrationManager.exportChatHistoryBackup().absolutePath)
            } catch (e: Exception) {
                MigrationState.Failed(e.message ?: e.javaClass.simpleName)
            }
    }
}

/** Manual migration: opens the document picker for a chat-history backup file. */
internal fun filePickerAction(
    filePickerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
): () -> Unit = {
    filePickerLauncher.launch(
        Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
    )
}
