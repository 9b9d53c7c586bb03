/*
 * Saves the chosen text-to-speech profile id as selected and resets the voice service factory. Any
 * exception is logged and its message shown as the error.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.api.voice.VoiceServiceFactory
import com.ai.assistance.operit.data.preferences.SpeechServiceProfilesPreferences
import com.ai.assistance.operit.util.AppLogger

internal suspend fun selectTtsProfile(
    profilePrefs: SpeechServiceProfilesPreferences,
    id: String,
    ttsProfileError: MutableState<String?>
) {
    try {
        profilePrefs.selectTtsProfile(id)
        // Runs only after the selection was saved, so a failed selection leaves the factory
        // untouched.
        VoiceServiceFactory.resetInstance()
        ttsProfileError.value = null
    } catch (e: Exception) {
        AppLogger.e("SpeechServicesSettings", "Failed to select TTS profile", e)
        ttsProfileError.value = e.message
    }
}
