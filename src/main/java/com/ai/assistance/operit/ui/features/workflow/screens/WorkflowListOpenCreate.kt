/*
 * Action that shows the create-workflow dialog and collapses the FAB menu, by writing the two
 * shared state flags.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.runtime.MutableState

class WorkflowListOpenCreate(
        private val showCreateDialogState: MutableState<Boolean>,
        private val fabMenuExpandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCreateDialogState.value = true
        fabMenuExpandedState.value = false
    }
}
