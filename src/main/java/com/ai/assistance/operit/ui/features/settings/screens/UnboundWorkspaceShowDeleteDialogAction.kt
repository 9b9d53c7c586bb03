/*
 * Opens the delete-confirmation dialog by setting the shared visibility flag to true; the cancel
 * and confirm actions set it back to false.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class UnboundWorkspaceShowDeleteDialogAction(
    private val showDeleteConfirmDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmDialog.value = true
    }
}
