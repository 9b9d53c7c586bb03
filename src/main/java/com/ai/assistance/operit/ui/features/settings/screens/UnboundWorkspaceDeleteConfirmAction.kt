/*
 * Confirms deletion by passing the selected paths to onDelete, then empties the selection and
 * closes the dialog.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class UnboundWorkspaceDeleteConfirmAction(
    private val onDelete: (Set<String>) -> Unit,
    private val selectedWorkspaces: MutableState<Set<String>>,
    private val showDeleteConfirmDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onDelete(selectedWorkspaces.value)
        // Reset only after onDelete has received the current set.
        selectedWorkspaces.value = emptySet()
        showDeleteConfirmDialog.value = false
    }
}
