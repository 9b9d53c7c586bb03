/*
 * Saves the PiPEnabled display flag, then refreshes background keep-alive through
 * AIForegroundService using the given context.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import com.ai.assistance.operit.api.chat.AIForegroundService
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

internal suspend fun saveDisplayOption(
    displayPreferencesManager: DisplayPreferencesManager,
    enabled: Boolean,
    context: Context
) {
    displayPreferencesManager.saveDisplaySettings(PiPEnabled = enabled)
    // Runs only after the suspending save above has returned.
    AIForegroundService.refreshBackgroundKeepAlive(context)
}
