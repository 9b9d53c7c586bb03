/*
 * Renames the active text-to-speech profile by saving a copy that carries the new name. On success
 * it clears the error, closes the rename dialog, empties the rename field and shows a snackbar. On
 * failure it logs the exception and stores its message as the error, and the dialog and typed name
 * are left as they were.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.SpeechServiceProfilesPreferences
import com.ai.assistance.operit.util.AppLogger

class RenameTtsProfileAction(private val profilePrefs: SpeechServiceProfilesPreferences, private val activeTtsProfile: SpeechServiceProfilesPreferences.TtsProfile, private val name: String, private val snackbarHostState: SnackbarHostState, private val context: Context, private val ttsProfileError: MutableState<String?>, private val showRenameTtsProfileDialog: MutableState<Boolean>, private val renameTtsProfileName: MutableState<String>) {
    suspend operator fun invoke() {
        try {
            // Only the name changes; every other field keeps the active profile's value.
            val updatedProfile = activeTtsProfile.copy(name = name)
            // Unlike the create actions, this does not reset any service factory.
            profilePrefs.updateTtsProfile(updatedProfile)
            ttsProfileError.value = null
            showRenameTtsProfileDialog.value = false
            // This runs only on success, so a failed rename keeps the typed text for another try.
            renameTtsProfileName.value = ""
            snackbarHostState.showSnackbar(context.getString(R.string.config_renamed))
        } catch (e: Exception) {
            AppLogger.e("SpeechServicesSettings", "Failed to rename TTS profile", e)
            ttsProfileError.value = e.message
        }
    }
}
