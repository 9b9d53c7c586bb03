/*
 * Requests a conditional Room database backup with the flag set to true and returns the manager's
 * result.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import com.ai.assistance.operit.data.backup.RoomDatabaseBackupManager

private suspend fun backupIfNeededResult(context: Context): RoomDatabaseBackupManager.BackupResult {
    return RoomDatabaseBackupManager.backupIfNeeded(context, true)
}
