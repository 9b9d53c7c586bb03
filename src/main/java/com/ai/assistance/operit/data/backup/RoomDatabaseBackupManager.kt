package com.ai.assistance.operit.data.backup

import android.content.Context
import java.io.File
import java.util.TimeZone

/** Daily backups of the chat database: makes one when due, and keeps at most the set number. */
object RoomDatabaseBackupManager {
    private const val DAY_MS = 24L * 60 * 60 * 1000

    /** What [backupIfNeeded] did: the new backup, or why none was made. */
    data class BackupResult(val backupFile: File?, val skipped: Boolean, val error: String? = null)

    /** Backs up when [force] is set, or when daily backups are on and the last one was made on an earlier day. */
    fun backupIfNeeded(context: Context, force: Boolean): BackupResult {
        val preferences = RoomDatabaseBackupPreferences(context)
        val due = preferences.dailyBackupEnabled &&
            localDay(System.currentTimeMillis()) != localDay(preferences.lastSuccessTime)
        if (!force && !due) return BackupResult(null, skipped = true)
        return try {
            val file = RoomDatabaseRestoreManager.createBackup(context, maxBackupCount = preferences.maxBackupCount)
            preferences.markSuccess()
            BackupResult(file, skipped = false)
        } catch (e: Exception) {
            val message = e.localizedMessage ?: e.toString()
            preferences.markFailure(message)
            BackupResult(null, skipped = false, error = message)
        }
    }

    private fun localDay(timeMs: Long): Long = (timeMs + TimeZone.getDefault().getOffset(timeMs)) / DAY_MS

    /** Deletes the oldest backups beyond the stored maximum count. */
    fun pruneExcessBackups(context: Context) {
        val max = RoomDatabaseBackupPreferences(context).maxBackupCount
        (OperitBackupDirs.roomDbDir().listFiles()?.toList().orEmpty() +
            OperitBackupDirs.operitRootDir().listFiles()?.toList().orEmpty())
            .filter { it.isFile && RoomDatabaseRestoreManager.isRoomDatabaseBackupFile(it.name) }
            .sortedByDescending { it.lastModified() }
            .drop(max)
            .forEach { it.delete() }
    }
}
