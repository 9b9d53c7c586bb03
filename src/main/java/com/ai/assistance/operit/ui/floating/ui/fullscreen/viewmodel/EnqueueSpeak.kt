/*
 * Chains text-to-speech so each utterance waits for the previous job; cancellation is ignored and
 * other exceptions are logged, not rethrown.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.viewmodel

import com.ai.assistance.operit.util.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job

suspend fun FloatingFullscreenModeViewModel.enqueueSpeak(
        previous: Job?,
        text: String,
        interrupt: Boolean
) {
    try {
        // A null previous job speaks at once.
        previous?.join()
        speechManager.voiceService.speak(text, interrupt)
    } catch (_: CancellationException) {
        // Ignore.
    } catch (e: Exception) {
        AppLogger.e("FloatingFullscreenViewModel", "TTS playback failed", e)
    }
}
