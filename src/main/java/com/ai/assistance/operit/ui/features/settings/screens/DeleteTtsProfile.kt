/*
 * Deletes the given text-to-speech profile from the preferences store, then updates caller-owned
 * Compose state: success clears the error and the pending id and shows a snackbar, while failure
 * logs the exception and stores its message.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.SpeechServiceProfilesPreferences
import com.ai.assistance.operit.util.AppLogger

internal suspend fun deleteTtsProfile(
    profilePrefs: SpeechServiceProfilesPreferences,
    ttsProfilePendingDeletion: SpeechServiceProfilesPreferences.TtsProfile,
    snackbarHostState: SnackbarHostState,
    context: Context,
    ttsProfileError: MutableState<String?>,
    ttsProfilePendingDeletionId: MutableState<String?>
) {
    try {
        profilePrefs.deleteTtsProfile(ttsProfilePendingDeletion.id)
        ttsProfileError.value = null
        // Reached only after the delete succeeded, so on failure the pending id keeps its value.
        ttsProfilePendingDeletionId.value = null
        val message = context.getString(R.string.config_deleted)
        // showSnackbar suspends until the snackbar is dismissed, so the call returns only then.
        snackbarHostState.showSnackbar(message)
    } catch (e: Exception) {
        AppLogger.e("SpeechServicesSettings", "Failed to delete TTS profile", e)
        ttsProfileError.value = e.message
    }
}
