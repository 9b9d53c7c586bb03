/*
 * Applies the name from the create-or-rename dialog. The creating flag chooses between making a
 * new memory space, which then becomes active and selected, and renaming the selected one. If
 * either path succeeds, both dialogs close and the edited name is cleared; an exception leaves
 * that state as it was and shows a snackbar.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.model.MemorySpace
import com.ai.assistance.operit.data.preferences.UserPreferencesManager

import kotlinx.coroutines.flow.first

internal class ProfileSelectionEffect(
        private val creating: Boolean,
        private val preferencesManager: UserPreferencesManager,
        private val name: String,
        private val snackbarHostState: SnackbarHostState,
        private val selectedProfileId: MutableState<String?>,
        private val loadedProfile: MutableState<MemorySpace?>,
        private val profiles: MutableState<List<MemorySpace>>,
        private val showCreateDialog: MutableState<Boolean>,
        private val showRenameDialog: MutableState<Boolean>,
        private val editedName: MutableState<String>
) {
    suspend fun execute() {
        try {
            if (creating) {
                val id = preferencesManager.createMemorySpace(name)
                preferencesManager.setActiveMemorySpace(id)
                selectedProfileId.value = id
            } else {
                val currentId = selectedProfileId.value
                // With nothing selected, a rename changes nothing but still closes the dialogs.
                if (currentId != null) {
                    val profile =
                            preferencesManager.getMemorySpaceFlow(currentId).first().copy(name = name)
                    preferencesManager.updateMemorySpace(profile)
                    loadedProfile.value = profile
                    // Swaps in the renamed entry while keeping the list's order.
                    profiles.value = profiles.value.map { if (it.id == currentId) profile else it }
                }
            }
            showCreateDialog.value = false
            showRenameDialog.value = false
            editedName.value = ""
        } catch (e: Exception) {
            snackbarHostState.showSnackbar(e.message ?: e::class.java.simpleName)
        }
    }
}
