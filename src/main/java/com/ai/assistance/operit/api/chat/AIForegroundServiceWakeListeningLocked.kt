package com.ai.assistance.operit.api.chat

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

suspend fun AIForegroundService.runWakeListeningLocked() {
    // Short debounce before applying the wake listening state under the lock.
    delay(650)

    // The kotlinx Mutex is not reentrant, so callers must not already hold wakeStateMutex.
    wakeStateMutex.withLock { applyWakeListeningStateLocked() }
}
