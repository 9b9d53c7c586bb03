/*
 * Forwards a speech recognition result, partial or final, to the fullscreen view model as its text
 * plus finality flag; callers need a coroutine because it suspends.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.screen

import com.ai.assistance.operit.api.speech.SpeechService
import com.ai.assistance.operit.ui.floating.ui.fullscreen.viewmodel.FloatingFullscreenModeViewModel

internal suspend fun handleFloatingFullscreenRecognition(
    viewModel: FloatingFullscreenModeViewModel,
    result: SpeechService.RecognitionResult
) {
    // 将识别结果交给ViewModel处理
    viewModel.handleRecognitionResult(result.text, result.isFinal)
}
