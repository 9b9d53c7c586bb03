/*
 * Mirrors the stored regex toggle into service.wakePhraseRegexEnabled, which is passed to
 * matchWakePhrase for each recognition result.
 */
package com.ai.assistance.operit.api.chat

import com.ai.assistance.operit.util.AppLogger
import kotlinx.coroutines.flow.collectLatest

suspend fun monitorWakePhraseRegexEnabled(service: AIForegroundService) {
    service.wakePrefs.wakePhraseRegexEnabledFlow.collectLatest { enabled ->
        service.wakePhraseRegexEnabled = enabled
        AppLogger.d("AIForegroundService", "唤醒词正则开关更新: enabled=$enabled")
    }
}
