/*
 * Keeps the service's cached wake phrase in step with the stored preference flow.
 */
package com.ai.assistance.operit.api.chat

import kotlinx.coroutines.flow.collectLatest

/** 观察唤醒词变化并同步到本地缓存值。 */
private suspend fun AIForegroundService.observeWakePhrase() {
    wakePrefs.wakePhraseFlow.collectLatest { phrase ->
        updateCurrentWakePhrase(phrase)
    }
}
