/*
 * Deletes one memory space by id and closes the delete dialog only if the deletion returned
 * without throwing; a failure is shown as a snackbar.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

internal class ProfileDeleteEffect(
        private val preferencesManager: UserPreferencesManager,
        private val profileId: String,
        private val snackbarHostState: SnackbarHostState,
        private val showDeleteDialog: MutableState<Boolean>
) {
    suspend fun execute() {
        try {
            preferencesManager.deleteMemorySpace(profileId)
            // Skipped when the deletion throws, so the dialog stays open after a failure.
            showDeleteDialog.value = false
        } catch (e: Exception) {
            snackbarHostState.showSnackbar(e.message ?: e::class.java.simpleName)
        }
    }
}
