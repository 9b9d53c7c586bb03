/*
 * Creates a Room database backup on the IO dispatcher, then rescans the backup folders. The rescan
 * updates the count of matching backup files and the three most recent backups. All results are
 * written into Compose state owned by the caller. An exception from the backup or from the rescan
 * sets FAILED with the error text, and the code then tries to record the failure in preferences.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.backup.OperitBackupDirs
import com.ai.assistance.operit.data.backup.RoomDatabaseBackupPreferences
import com.ai.assistance.operit.data.backup.RoomDatabaseRestoreManager

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runRoomDbBackup(
    context: Context,
    preferences: RoomDatabaseBackupPreferences,
    operationState: MutableState<RoomDatabaseBackupOperation>,
    operationMessage: MutableState<String>,
    isScanning: MutableState<Boolean>,
    fileCount: MutableState<Int>,
    recentBackups: MutableState<List<File>>
) {
    operationState.value = RoomDatabaseBackupOperation.BACKING_UP
    try {
        val result = withContext(Dispatchers.IO) {
            createRoomDbBackup(context)
        }

        operationState.value = RoomDatabaseBackupOperation.SUCCESS
        // If backupFile is null, the state stays SUCCESS but the message shows the generic failure
        // string.
        operationMessage.value =
            result.backupFile?.absolutePath
                ?: context.getString(R.string.backup_operation_failed)

        // The finally block clears isScanning even if listing throws. Such an exception reaches
        // the outer catch and replaces the earlier SUCCESS with FAILED.
        isScanning.value = true
        try {
            // listFiles returns null when a directory is missing or unreadable, and orEmpty turns
            // that into an empty list. If both directories contain a file with the same name, it
            // is counted once.
            val operitFiles = OperitBackupDirs.operitRootDir().listFiles()?.toList().orEmpty()
            val legacyFiles = OperitBackupDirs.roomDbDir().listFiles()?.toList().orEmpty()
            // Files in the room database directory win over same-named files in the root directory
            fileCount.value =
                (legacyFiles + operitFiles)
                    .filter { it.isFile }
                    .distinctBy { it.name }
                    .count { RoomDatabaseRestoreManager.isRoomDatabaseBackupFile(it.name) }
            recentBackups.value = RoomDatabaseRestoreManager.listRecentBackups(context, 3)
        } finally {
            isScanning.value = false
        }
    } catch (e: Exception) {
        operationState.value = RoomDatabaseBackupOperation.FAILED
        operationMessage.value = e.localizedMessage ?: e.toString()
        // Errors from markFailure are swallowed, so the original error stays in the message and
        // the function does not throw.
        try {
            preferences.markFailure(operationMessage.value)
        } catch (_: Exception) {
        }
    }
}
