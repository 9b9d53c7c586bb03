/*
 * Action that opens the dialog for deleting selected workflows and collapses the FAB menu through
 * shared state.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.runtime.MutableState

class WorkflowListOpenDeleteSelected(
        private val showDeleteSelectedDialogState: MutableState<Boolean>,
        private val fabMenuExpandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteSelectedDialogState.value = true
        fabMenuExpandedState.value = false
    }
}
