/*
 * Suspends until the voice service's speaking-state flow yields false and returns that value, so a
 * normal return is always false.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.viewmodel

import com.ai.assistance.operit.api.voice.VoiceService
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

suspend fun awaitSpeakingStopped(voiceService: VoiceService): Boolean {
    return voiceService.getSpeakingStateFlow()
            .filter { !it }
            .first() // Wait until speakingStateFlow emits false
}
