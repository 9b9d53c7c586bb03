/*
 * Creates a text-to-speech profile from the entered name and the active profile, then resets the
 * VoiceServiceFactory instance, clears the error, closes the create dialog and confirms with a
 * snackbar. If any step throws, the exception is logged, its message goes into the error state,
 * and the dialog stays open.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.voice.VoiceServiceFactory
import com.ai.assistance.operit.data.preferences.SpeechServiceProfilesPreferences
import com.ai.assistance.operit.util.AppLogger

class CreateTtsProfileAction(private val profilePrefs: SpeechServiceProfilesPreferences, private val name: String, private val activeTtsProfile: SpeechServiceProfilesPreferences.TtsProfile?, private val snackbarHostState: SnackbarHostState, private val context: Context, private val ttsProfileError: MutableState<String?>, private val showCreateTtsProfileDialog: MutableState<Boolean>) {
    suspend operator fun invoke() {
        try {
            // The active profile may be null and is passed unchanged.
            profilePrefs.createTtsProfile(name, activeTtsProfile)
            VoiceServiceFactory.resetInstance()
            ttsProfileError.value = null
            showCreateTtsProfileDialog.value = false
            snackbarHostState.showSnackbar(context.getString(R.string.speech_services_profile_created))
        } catch (e: Exception) {
            AppLogger.e("SpeechServicesSettings", "Failed to create TTS profile", e)
            // A null message leaves no error to display.
            ttsProfileError.value = e.message
        }
    }
}
