/*
 * Saves the daily backup setting, then schedules the recurring backup when it is enabled or
 * cancels it when disabled.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import com.ai.assistance.operit.data.backup.RoomDatabaseBackupPreferences
import com.ai.assistance.operit.data.backup.RoomDatabaseBackupScheduler

internal suspend fun toggleDailyBackup(
        preferences: RoomDatabaseBackupPreferences,
        enabled: Boolean,
        context: Context
) {
    preferences.setDailyBackupEnabled(enabled)

    // The preference is saved first, so it persists even if scheduling throws.
    if (enabled) {
        RoomDatabaseBackupScheduler.ensureScheduled(context)
    } else {
        RoomDatabaseBackupScheduler.cancelScheduled(context)
    }
}
