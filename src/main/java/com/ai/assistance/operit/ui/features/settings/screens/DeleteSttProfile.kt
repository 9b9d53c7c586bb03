/*
 * Deletes the given speech-to-text profile from the preferences store, then updates caller-owned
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

internal suspend fun deleteSttProfile(
    profilePrefs: SpeechServiceProfilesPreferences,
    sttProfilePendingDeletion: SpeechServiceProfilesPreferences.SttProfile,
    snackbarHostState: SnackbarHostState,
    context: Context,
    sttProfileError: MutableState<String?>,
    sttProfilePendingDeletionId: MutableState<String?>
) {
    try {
        profilePrefs.deleteSttProfile(sttProfilePendingDeletion.id)
        sttProfileError.value = null
        // Reached only after the delete succeeded, so on failure the pending id keeps its value.
        sttProfilePendingDeletionId.value = null
        val message = context.getString(R.string.config_deleted)
        // showSnackbar suspends until the snackbar is dismissed, so the call returns only then.
        snackbarHostState.showSnackbar(message)
    } catch (e: Exception) {
        AppLogger.e("SpeechServicesSettings", "Failed to delete STT profile", e)
        sttProfileError.value = e.message
    }
}
