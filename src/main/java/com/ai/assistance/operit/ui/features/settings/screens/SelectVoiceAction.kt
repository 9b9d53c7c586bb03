/*
 * Handles choosing a voice: it stores the voice id, fills in the locale from the voice only when
 * that input is blank, then closes the voice dialog.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.api.voice.VoiceService

/**
 * Implementing () -> Unit lets an instance be passed directly as a click callback.
 */
class SelectVoiceAction(private val voice: VoiceService.Voice, private val ttsVoiceIdInput: MutableState<String>, private val ttsLocaleTagInput: MutableState<String>, private val simpleTtsShowVoiceDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        ttsVoiceIdInput.value = voice.id
        // Only take the voice's locale when none has been entered yet
        if (ttsLocaleTagInput.value.isBlank()) {
            ttsLocaleTagInput.value = voice.locale
        }

        simpleTtsShowVoiceDialog.value = false
    }
}
