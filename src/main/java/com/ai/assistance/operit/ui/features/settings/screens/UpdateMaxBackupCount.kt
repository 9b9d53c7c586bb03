/*
 * Stores a new maximum backup count without pruning existing backups or rescanning them.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.backup.RoomDatabaseBackupPreferences

private suspend fun updateMaxBackupCount(
        preferences: RoomDatabaseBackupPreferences,
        count: Int
) {
    preferences.setMaxBackupCount(count)
}
