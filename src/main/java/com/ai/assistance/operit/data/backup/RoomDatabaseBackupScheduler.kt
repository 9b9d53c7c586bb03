package com.ai.assistance.operit.data.backup

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Wakes the app about once a day to back up the chat database (an inexact repeating alarm). */
object RoomDatabaseBackupScheduler {
    private const val REQUEST_CODE = 7301

    private fun pendingIntent(context: Context, flags: Int): PendingIntent? =
        PendingIntent.getBroadcast(
            context, REQUEST_CODE, Intent(context, RoomDatabaseBackupReceiver::class.java),
            flags or PendingIntent.FLAG_IMMUTABLE
        )

    fun isScheduled(context: Context): Boolean = pendingIntent(context, PendingIntent.FLAG_NO_CREATE) != null

    fun ensureScheduled(context: Context) {
        val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return
        val intent = pendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT) ?: return
        alarmManager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
            AlarmManager.INTERVAL_DAY, intent
        )
    }

    fun cancelScheduled(context: Context) {
        val intent = pendingIntent(context, PendingIntent.FLAG_NO_CREATE) ?: return
        context.getSystemService(AlarmManager::class.java)?.cancel(intent)
        intent.cancel()
    }
}

/** Runs the daily database backup when the alarm fires. */
class RoomDatabaseBackupReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val pending = goAsync()
        val appContext = context.applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            try {
                RoomDatabaseBackupManager.backupIfNeeded(appContext, false)
            } finally {
                pending.finish()
            }
        }
    }
}
