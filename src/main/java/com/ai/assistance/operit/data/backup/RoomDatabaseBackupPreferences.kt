package com.ai.assistance.operit.data.backup

import android.content.Context

/** Settings and last result of the chat database backup. */
class RoomDatabaseBackupPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("room_db_backup", Context.MODE_PRIVATE)

    val dailyBackupEnabled: Boolean get() = prefs.getBoolean("daily_backup_enabled", true)
    val maxBackupCount: Int get() = prefs.getInt("max_backup_count", 10)
    val lastSuccessTime: Long get() = prefs.getLong("last_success_time", 0L)
    val lastError: String? get() = prefs.getString("last_error", null)

    fun setDailyBackupEnabled(enabled: Boolean) = prefs.edit().putBoolean("daily_backup_enabled", enabled).apply()

    fun setMaxBackupCount(count: Int) = prefs.edit().putInt("max_backup_count", count.coerceAtLeast(1)).apply()

    fun markSuccess(time: Long = System.currentTimeMillis()) =
        prefs.edit().putLong("last_success_time", time).remove("last_error").apply()

    fun markFailure(message: String) = prefs.edit().putString("last_error", message).apply()
}
