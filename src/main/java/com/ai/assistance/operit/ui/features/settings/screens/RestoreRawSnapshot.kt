/*
 * Restores a raw snapshot backup from a document URI and reports each phase through two Compose
 * states. The state is set to RESTORING, and the manager's progress callback maps each restore
 * phase to a localized message. Exceptions are caught rather than thrown. On success the app is
 * relaunched into a cleared task and the process exits. On a failure in either the restore or the
 * relaunch, the state becomes FAILED and shows the error text.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.backup.RawSnapshotBackupManager
import com.ai.assistance.operit.data.backup.RawSnapshotBackupManager.RestoreProgress
import com.ai.assistance.operit.ui.main.MainActivity
import kotlin.system.exitProcess

internal suspend fun restoreRawSnapshot(
    context: Context,
    uri: Uri,
    rawSnapshotOperationState: MutableState<RawSnapshotOperation>,
    rawSnapshotOperationMessage: MutableState<String>
) {
    rawSnapshotOperationState.value = RawSnapshotOperation.RESTORING
    rawSnapshotOperationMessage.value = context.getString(R.string.backup_raw_snapshot_progress_preparing)
    try {
        context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    } catch (e: Exception) {
        // The permission is optional; the restore proceeds without it.
    }

    // Holds an error from either the restore or the relaunch, so one block at the end reports both
    // cases.
    var opError: Exception? = null
    try {
        RawSnapshotBackupManager.restoreFromBackupUri(
            context,
            uri
        ) { progress ->
            val message = when (progress) {
                RestoreProgress.PREPARING -> context.getString(R.string.backup_raw_snapshot_progress_preparing)
                RestoreProgress.READING_ZIP -> context.getString(R.string.backup_raw_snapshot_progress_reading_zip)
                RestoreProgress.EXTRACTING -> context.getString(R.string.backup_raw_snapshot_progress_extracting)
                RestoreProgress.REPLACING_FILES -> context.getString(R.string.backup_raw_snapshot_progress_replacing_files)
                RestoreProgress.REPLACING_EXTERNAL_FILES -> context.getString(R.string.backup_raw_snapshot_progress_replacing_external_files)
                RestoreProgress.REPLACING_SHARED_PREFS -> context.getString(R.string.backup_raw_snapshot_progress_replacing_shared_prefs)
                RestoreProgress.REPLACING_DATASTORE -> context.getString(R.string.backup_raw_snapshot_progress_replacing_datastore)
                RestoreProgress.REPLACING_DATABASES -> context.getString(R.string.backup_raw_snapshot_progress_replacing_databases)
                RestoreProgress.FINALIZING -> context.getString(R.string.backup_raw_snapshot_progress_finalizing)
            }
            // Runs once for each phase the manager reports and replaces the previous text, so the
            // UI shows the latest reported phase.
            rawSnapshotOperationMessage.value = message
        }
    } catch (e: Exception) {
        opError = e
    }

    if (opError == null) {
        try {
            // Relaunch the app in a fresh task and kill the process so restored data is reloaded.
            val launchIntent = Intent(context, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            context.startActivity(launchIntent)
            // exitProcess does not return, so the FAILED branch below is reached only when
            // starting the activity or exiting throws; on success the state is left at RESTORING.
            exitProcess(0)
        } catch (e: Exception) {
            opError = e
        }
    }

    if (opError != null) {
        rawSnapshotOperationState.value = RawSnapshotOperation.FAILED
        // Falls back to toString when the exception has no localized message, so the last progress
        // text is always replaced.
        rawSnapshotOperationMessage.value = opError!!.localizedMessage ?: opError!!.toString()
    }
}
