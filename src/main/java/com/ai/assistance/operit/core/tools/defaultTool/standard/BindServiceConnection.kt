/*
 * Optionally starts a service in the foreground, then binds appContext to it through
 * serviceConnection.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import android.content.Context
import android.content.Intent

private fun StandardChatManagerTool.bindServiceConnection(
    startIntent: Intent?,
    intent: Intent
): Boolean {
    // Skipped when startIntent is null, so only the bind happens.
    startIntent?.let { appContext.startForegroundService(it) }
    // Returns false when binding fails.
    return appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
}
