/*
 * Lowers the Room database backup limit by one, as a no-argument callback, then saves it, prunes
 * surplus backups and rescans the backup folders to refresh the UI state. All steps run in order
 * inside one coroutine. isScanning is set only around the rescan, and the finally block clears it
 * even if listing files throws.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.ai.assistance.operit.data.backup.OperitBackupDirs
import com.ai.assistance.operit.data.backup.RoomDatabaseBackupManager
import com.ai.assistance.operit.data.backup.RoomDatabaseBackupPreferences
import com.ai.assistance.operit.data.backup.RoomDatabaseRestoreManager

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DecreaseMaxBackupCount(private val scope: CoroutineScope, private val roomDbMaxBackupCount: State<Int>, private val roomDbBackupPreferences: RoomDatabaseBackupPreferences, private val context: Context, private val isScanning: MutableState<Boolean>, private val roomDbBackupFileCount: MutableState<Int>, private val recentRoomDbBackups: MutableState<List<File>>) : () -> Unit {
  override fun invoke() {
    // The limit never drops below 1: a current value of 1 gives 0, which is raised back to 1.
    val next = (roomDbMaxBackupCount.value - 1).coerceAtLeast(1)
    scope.launch {
      roomDbBackupPreferences.setMaxBackupCount(next)
      RoomDatabaseBackupManager.pruneExcessBackups(context)
      isScanning.value = true
      try {
        // Files in the room-db directory win over same-named files in the root directory
        val candidates = (
            (OperitBackupDirs.roomDbDir().listFiles()?.toList() ?: emptyList()) +
                (OperitBackupDirs.operitRootDir().listFiles()?.toList()
                    ?: emptyList())
            )
            .filter { it.isFile }
            .distinctBy { it.name }
        // Only names the restore manager recognises as backups are counted, so other files in
        // either folder are ignored.
        roomDbBackupFileCount.value =
            candidates.count { RoomDatabaseRestoreManager.isRoomDatabaseBackupFile(it.name) }
        // Shows at most the three most recent backups.
        recentRoomDbBackups.value = RoomDatabaseRestoreManager.listRecentBackups(context, 3)
      } finally {
        isScanning.value = false
      }
    }
  }
}
