/*
 * Stores the wake phrase used for matching and falls back to the default phrase when the given one
 * is blank.
 */
package com.ai.assistance.operit.api.chat

import com.ai.assistance.operit.data.preferences.WakeWordPreferences
import com.ai.assistance.operit.util.AppLogger

internal suspend fun AIForegroundService.updateCurrentWakePhrase(phrase: String) {
    // A whitespace-only phrase also counts as blank and gets the default.
    currentWakePhrase = phrase
        .ifBlank { WakeWordPreferences.DEFAULT_WAKE_PHRASE }
    AppLogger.d("AIForegroundService", "唤醒词更新: '$currentWakePhrase'")
}
