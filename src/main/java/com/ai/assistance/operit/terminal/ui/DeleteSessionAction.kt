/*
 * Confirms a deletion by closing the pending session through the terminal environment, then hiding
 * the dialog and clearing the pending id.
 */
package com.ai.assistance.operit.terminal.ui

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.terminal.TerminalEnv

internal class DeleteSessionAction(
    private val sessionToDelete: MutableState<String?>,
    private val env: TerminalEnv,
    private val showDeleteConfirmDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // With no pending id, nothing is closed, but the dialog and id are still reset below.
        sessionToDelete.value?.let { env.onCloseSession(it) }
        showDeleteConfirmDialog.value = false
        sessionToDelete.value = null
    }
}
