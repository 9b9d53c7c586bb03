package com.ai.assistance.operit.ui.features.chat.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.ui.features.chat.components.WorkspaceChangeConfirmMode
import com.ai.assistance.operit.ui.features.chat.webview.workspace.WorkspaceBackupManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The chat's workspace folder: the bound one, or a new folder in the app's internal workspace root
 * (files/workspace/<chat id>) that is then bound to the chat.
 */
suspend fun openChatWorkspace(context: Context, chatId: String, workspace: String?): File = withContext(Dispatchers.IO) {
    if (workspace != null) return@withContext File(workspace).apply { mkdirs() }
    val dir = File(File(context.filesDir, "workspace"), chatId).apply { mkdirs() }
    ChatHistoryManager.getInstance(context).updateChatWorkspace(chatId, dir.absolutePath)
    dir
}

/**
 * Snapshot of the chat's workspace before a message is sent (nothing without a workspace). Comes
 * back on the main thread, where the send goes on to touch the views.
 */
suspend fun backupChatWorkspace(context: Context, workspace: String?) {
    if (workspace == null) return
    withContext(Dispatchers.Main) {
        withContext(Dispatchers.IO) {
            runCatching { WorkspaceBackupManager.getInstance(context).createBackup(File(workspace)) }
        }
    }
}

/** A rollback or edit-and-resend waiting for the user to confirm undoing workspace changes. */
class PendingWorkspaceChange(
    val mode: WorkspaceChangeConfirmMode,
    val workspace: File,
    val timestamp: Long,
    val changes: List<WorkspaceBackupManager.WorkspaceFileChange>,
    val action: () -> Unit
)

/**
 * Runs [action] (a rollback or edit-and-resend to the message sent at [timestamp]) at once when the
 * workspace has not changed since then; otherwise asks first through [pending].
 */
suspend fun guardWorkspaceChange(
    context: Context,
    workspace: String?,
    timestamp: Long,
    mode: WorkspaceChangeConfirmMode,
    pending: MutableState<PendingWorkspaceChange?>,
    action: () -> Unit
) {
    val dir = workspace?.let { File(it) }
    val changes = if (dir == null) emptyList() else withContext(Dispatchers.IO) {
        runCatching { WorkspaceBackupManager.getInstance(context).getChanges(dir, timestamp) }.getOrDefault(emptyList())
    }
    if (dir == null || changes.isEmpty()) action() else pending.value = PendingWorkspaceChange(mode, dir, timestamp, changes, action)
}

/** The user confirmed: puts the workspace back, then runs the change. */
suspend fun confirmWorkspaceChange(context: Context, change: PendingWorkspaceChange) {
    withContext(Dispatchers.IO) { WorkspaceBackupManager.getInstance(context).restoreBackup(change.workspace, change.timestamp) }
    change.action()
}
