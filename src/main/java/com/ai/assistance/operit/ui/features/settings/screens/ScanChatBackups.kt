/*
 * Stores a new maximum backup count, prunes excess backups, then rescans the backup folders. It
 * publishes into Compose state how many Room database backup files exist and the three most recent
 * backups. isScanning is cleared in finally, so it resets even if the scan throws.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.backup.OperitBackupDirs
import com.ai.assistance.operit.data.backup.RoomDatabaseBackupManager
import com.ai.assistance.operit.data.backup.RoomDatabaseBackupPreferences
import com.ai.assistance.operit.data.backup.RoomDatabaseRestoreManager

import java.io.File

private suspend fun scanChatBackups(
        preferences: RoomDatabaseBackupPreferences,
        next: Int,
        context: Context,
        isScanning: MutableState<Boolean>,
        roomDbBackupFileCount: MutableState<Int>,
        recentRoomDbBackups: MutableState<List<File>>
) {
    preferences.setMaxBackupCount(next)
    RoomDatabaseBackupManager.pruneExcessBackups(context)

    // Set only after pruning, so the flag covers the scan but not the prune.
    isScanning.value = true
    try {
        // Files in the Room DB directory come first, so they win over same-named files in the root
        val files =
                (OperitBackupDirs.roomDbDir().listFiles()?.toList().orEmpty() +
                        OperitBackupDirs.operitRootDir().listFiles()?.toList().orEmpty())
                        .filter { it.isFile }
                        .distinctBy { it.name }

        // Only names the restore manager accepts as Room backups count; missing directories list
        // as empty.
        roomDbBackupFileCount.value =
                files.count { file ->
                    RoomDatabaseRestoreManager.isRoomDatabaseBackupFile(file.name)
                }
        recentRoomDbBackups.value =
                RoomDatabaseRestoreManager.listRecentBackups(context, 3)
    } finally {
        isScanning.value = false
    }
}
