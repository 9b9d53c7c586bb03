/*
 * Renames the active speech-to-text profile by saving an updated copy, then updates caller-owned
 * Compose state: success clears the error, hides the rename dialog, empties its text and shows a
 * snackbar, while failure logs and stores the message.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.SpeechServiceProfilesPreferences
import com.ai.assistance.operit.util.AppLogger

internal suspend fun renameSttProfile(
    profilePrefs: SpeechServiceProfilesPreferences,
    activeSttProfile: SpeechServiceProfilesPreferences.SttProfile,
    name: String,
    snackbarHostState: SnackbarHostState,
    context: Context,
    sttProfileError: MutableState<String?>,
    showRenameSttProfileDialog: MutableState<Boolean>,
    renameSttProfileName: MutableState<String>
) {
    try {
        // copy replaces only the name and keeps every other field of the active profile.
        profilePrefs.updateSttProfile(activeSttProfile.copy(name = name))
        sttProfileError.value = null
        // These resets run only after the update succeeded, so on failure the dialog flag and
        // typed name keep their values.
        showRenameSttProfileDialog.value = false
        renameSttProfileName.value = ""
        val message = context.getString(R.string.config_renamed)
        snackbarHostState.showSnackbar(message)
    } catch (e: Exception) {
        AppLogger.e("SpeechServicesSettings", "Failed to rename STT profile", e)
        sttProfileError.value = e.message
    }
}
