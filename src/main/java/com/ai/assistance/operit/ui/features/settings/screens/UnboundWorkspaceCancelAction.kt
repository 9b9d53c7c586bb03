/*
 * Hides the delete-confirmation dialog by setting its shared visibility flag to false, leaving the
 * current selection unchanged.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class UnboundWorkspaceCancelAction(
    private val showDeleteConfirmDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmDialog.value = false
    }
}
