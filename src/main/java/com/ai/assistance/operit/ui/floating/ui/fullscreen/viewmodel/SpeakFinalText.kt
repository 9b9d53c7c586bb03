package com.ai.assistance.operit.ui.floating.ui.fullscreen.viewmodel

import com.ai.assistance.operit.data.model.PromptFunctionType

suspend fun FloatingFullscreenModeViewModel.speakFinalText(finalText: String) {
    startVoiceAvatarThinking()

    // Pause capture before the message is sent.
    prepareVoiceCaptureForAiTurn()

    // Auto-attach failures are ignored so the message is still sent.
    try {
        maybeAutoAttachByKeyword(finalText)
    } catch (_: Exception) {}

    // The voice turn takes the attachments its keywords turned on.
    sendWithAttachments(finalText, PromptFunctionType.VOICE)
    awaitAiTurnAndResumeVoiceCapture()
}
