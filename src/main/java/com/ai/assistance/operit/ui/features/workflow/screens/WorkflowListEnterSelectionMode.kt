/*
 * Starts selection mode on the workflow list with an empty selection and a collapsed FAB menu.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.runtime.MutableState

class WorkflowListEnterSelectionMode(
        private val selectedWorkflowIdsState: MutableState<Set<String>>,
        private val selectionModeState: MutableState<Boolean>,
        private val fabMenuExpandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The set is reset before the mode is turned on, so the mode starts with nothing selected.
        selectedWorkflowIdsState.value = emptySet()
        selectionModeState.value = true
        fabMenuExpandedState.value = false
    }
}
