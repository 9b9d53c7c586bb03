/*
 * Zero-argument callback that hides the delete confirmation dialog and clears the pending session
 * id, so no session stays marked for deletion.
 */
package com.ai.assistance.operit.terminal.ui

import androidx.compose.runtime.MutableState

internal class CancelDeleteAction(
    private val showDeleteConfirmDialog: MutableState<Boolean>,
    private val sessionToDelete: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmDialog.value = false
        sessionToDelete.value = null
    }
}
