/*
 * Creates a speech-to-text profile from the entered name and the active profile, then resets the
 * SpeechServiceFactory instance, clears the error, closes the create dialog and shows a
 * confirmation snackbar. If any step throws, the exception is logged, its message goes into the
 * error state, and the dialog stays open.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.speech.SpeechServiceFactory
import com.ai.assistance.operit.data.preferences.SpeechServiceProfilesPreferences
import com.ai.assistance.operit.util.AppLogger

class CreateSttProfileAction(private val profilePrefs: SpeechServiceProfilesPreferences, private val name: String, private val activeSttProfile: SpeechServiceProfilesPreferences.SttProfile?, private val snackbarHostState: SnackbarHostState, private val context: Context, private val sttProfileError: MutableState<String?>, private val showCreateSttProfileDialog: MutableState<Boolean>) {
    suspend operator fun invoke() {
        try {
            // The active profile is passed as is, so this may be null when no profile is active.
            profilePrefs.createSttProfile(name, activeSttProfile)
            SpeechServiceFactory.resetInstance()
            sttProfileError.value = null
            showCreateSttProfileDialog.value = false
            // showSnackbar suspends until the snackbar is dismissed, so invoke returns only after
            // that.
            snackbarHostState.showSnackbar(context.getString(R.string.speech_services_profile_created))
        } catch (e: Exception) {
            AppLogger.e("SpeechServicesSettings", "Failed to create STT profile", e)
            // A null exception message sets the error to null, so no error is shown.
            sttProfileError.value = e.message
        }
    }
}
