/*
 * Binds serviceConnection to serviceIntent with BIND_AUTO_CREATE, first starting serviceIntent as
 * a foreground service whenever ensureForeground is non-null.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import android.content.Context
import android.content.Intent

internal suspend fun StandardChatManagerTool.bindAppService(
    ensureForeground: Intent?,
    serviceIntent: Intent
): Boolean {
    if (ensureForeground != null) {
        appContext.startForegroundService(serviceIntent)
    }
    return appContext.bindService(
        serviceIntent,
        serviceConnection,
        Context.BIND_AUTO_CREATE
    )
}
