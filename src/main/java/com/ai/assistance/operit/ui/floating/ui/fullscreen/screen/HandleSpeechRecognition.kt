/*
 * Passes a speech recognition result to the view model as its text and final flag. Partial and
 * final results take this same path.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.screen

import com.ai.assistance.operit.api.speech.SpeechService
import com.ai.assistance.operit.ui.floating.ui.fullscreen.viewmodel.FloatingFullscreenModeViewModel

internal fun handleSpeechRecognition(viewModel: FloatingFullscreenModeViewModel, result: SpeechService.RecognitionResult) {
    viewModel.handleRecognitionResult(result.text, result.isFinal)
}
