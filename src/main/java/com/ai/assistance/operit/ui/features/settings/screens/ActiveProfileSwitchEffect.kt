/*
 * Makes the given profile id the active memory space; an exception from the preferences manager is
 * caught and reported in a snackbar instead of propagating.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.material3.SnackbarHostState

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

internal class ActiveProfileSwitchEffect(
        private val preferencesManager: UserPreferencesManager,
        private val profileId: String,
        private val snackbarHostState: SnackbarHostState
) {
    suspend fun execute() {
        try {
            preferencesManager.setActiveMemorySpace(profileId)
        } catch (e: Exception) {
            // Falls back to the exception's class name when its message is null.
            snackbarHostState.showSnackbar(e.message ?: e::class.java.simpleName)
        }
    }
}
