/*
 * Runs the personal wake listener loop, logging any Exception it throws, and clears the mic-active
 * flag used for recording detection however the loop ends.
 */
package com.ai.assistance.operit.api.chat

import com.ai.assistance.operit.api.speech.PersonalWakeListener
import com.ai.assistance.operit.util.AppLogger
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.runPersonalWakeListening(
    audioService: PersonalWakeListener,
    service: AIForegroundService
) {
    try {
        audioService.runLoop()
    } catch (e: Exception) {
        AppLogger.e("AIForegroundService", "Personal wake loop failed: ${e.message}", e)
    } finally {
        service.wakeListeningMicActiveForRecordingDetection = false
    }
}
