/*
 * Runs a raw snapshot export and reports it through two Compose state holders supplied by the
 * caller. The operation state goes to BACKING_UP, then to BACKUP_SUCCESS or FAILED. The message
 * holds a localized stage label while the export runs, then either the exported file's absolute
 * path or the error text. Each progress event from the backup manager is turned into a label
 * inside the onEvent callback.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.backup.RawSnapshotBackupManager

internal suspend fun runRawSnapshotExport(
    context: Context,
    operationState: MutableState<RawSnapshotOperation>,
    operationMessage: MutableState<String>
) {
    // Both values are set before the export starts, so the UI shows the preparing label even
    // before the first progress event arrives.
    operationState.value = RawSnapshotOperation.BACKING_UP
    operationMessage.value =
        context.getString(R.string.backup_raw_snapshot_progress_preparing)
    try {
        // onEvent can fire many times, and each event overwrites the message. percentText is "
        // 42%" when percent is 42 and empty when percent is null. Only the two file-zipping stages
        // append it.
        val f = RawSnapshotBackupManager.exportToBackupDir(
            context = context,
            onEvent = { e ->
                val percentText = e.percent?.let { " $it%" }.orEmpty()
                val scannedFiles = e.scannedFiles
                val message = when (e.stage) {
                    RawSnapshotBackupManager.ExportProgress.PREPARING ->
                        context.getString(R.string.backup_raw_snapshot_progress_preparing)
                    // When scannedFiles is known, for example 120, it is passed as the format
                    // argument of the counted label; otherwise the plain scanning label is used.
                    RawSnapshotBackupManager.ExportProgress.SCANNING_FILES ->
                        scannedFiles?.let {
                            context.getString(R.string.backup_raw_snapshot_progress_scanning_files_with_count, it)
                        } ?: context.getString(R.string.backup_raw_snapshot_progress_scanning_files)
                    RawSnapshotBackupManager.ExportProgress.ZIPPING_FILES ->
                        context.getString(R.string.backup_raw_snapshot_progress_zipping_files) + percentText
                    RawSnapshotBackupManager.ExportProgress.ZIPPING_EXTERNAL_FILES ->
                        context.getString(R.string.backup_raw_snapshot_progress_zipping_external_files) + percentText
                    RawSnapshotBackupManager.ExportProgress.ZIPPING_SHARED_PREFS ->
                        context.getString(R.string.backup_raw_snapshot_progress_zipping_shared_prefs)
                    RawSnapshotBackupManager.ExportProgress.ZIPPING_DATASTORE ->
                        context.getString(R.string.backup_raw_snapshot_progress_zipping_datastore)
                    RawSnapshotBackupManager.ExportProgress.ZIPPING_DATABASES ->
                        context.getString(R.string.backup_raw_snapshot_progress_zipping_databases)
                    RawSnapshotBackupManager.ExportProgress.FINALIZING ->
                        context.getString(R.string.backup_raw_snapshot_progress_finalizing)
                }
                operationMessage.value = message
            }
        )
        // This line is reached only if exportToBackupDir returns without throwing. From here on
        // the message holds a file path, not a progress label.
        operationState.value = RawSnapshotOperation.BACKUP_SUCCESS
        operationMessage.value = f.absolutePath
    } catch (e: Exception) {
        operationState.value = RawSnapshotOperation.FAILED
        // localizedMessage can be null. In that case the code falls back to toString, which
        // includes the exception class name.
        operationMessage.value = e.localizedMessage ?: e.toString()
    }
}
