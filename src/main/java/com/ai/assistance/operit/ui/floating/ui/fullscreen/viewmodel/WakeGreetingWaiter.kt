package com.ai.assistance.operit.ui.floating.ui.fullscreen.viewmodel

import com.ai.assistance.operit.api.voice.VoiceService

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

class WakeGreetingWaiter(
  private val voiceService: VoiceService
) {
  // Suspends until the voice service reports that it is no longer speaking.
  suspend fun await(): Boolean {
    // The result is always false; first() throws if the flow completes without one.
    return voiceService.getSpeakingStateFlow().filter { !it }.first()
  }
}
