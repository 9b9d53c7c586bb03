/*
 * Acts as a one-argument callback that writes the given voice id into the shared voice id input
 * state.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

class VoiceIdChangeHandler(
    private val ttsVoiceIdInput: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(voiceId: String) {
        ttsVoiceIdInput.value = voiceId
    }
}
