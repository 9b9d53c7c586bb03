/*
 * Runs the personal wake listener's loop and logs any exception instead of rethrowing it.
 */
package com.ai.assistance.operit.api.chat

import com.ai.assistance.operit.api.speech.PersonalWakeListener
import com.ai.assistance.operit.util.AppLogger

suspend fun AIForegroundService.runPersonalWakeLoop(listener: PersonalWakeListener) {
    try {
        listener.runLoop()
    } catch (exception: Exception) {
        AppLogger.e("AIForegroundService", "Personal wake loop failed: ${exception.message}", exception)
    } finally {
        // This is cleared on every exit, including failure, so recording detection no longer sees
        // the wake microphone as active.
        wakeListeningMicActiveForRecordingDetection = false
    }
}
