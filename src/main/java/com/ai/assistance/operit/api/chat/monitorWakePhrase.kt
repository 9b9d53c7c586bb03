/*
 * Keeps service.currentWakePhrase in step with the stored wake phrase, using the default when the
 * stored value is blank or whitespace, so matching never sees an empty phrase.
 */
package com.ai.assistance.operit.api.chat

import com.ai.assistance.operit.data.preferences.WakeWordPreferences
import com.ai.assistance.operit.util.AppLogger
import kotlinx.coroutines.flow.collectLatest

suspend fun monitorWakePhrase(service: AIForegroundService) {
    service.wakePrefs.wakePhraseFlow.collectLatest { value ->
        service.currentWakePhrase = if (value.isBlank()) {
            WakeWordPreferences.DEFAULT_WAKE_PHRASE
        } else {
            value
        }
        AppLogger.d("AIForegroundService", "唤醒词更新: '${service.currentWakePhrase}'")
    }
}
