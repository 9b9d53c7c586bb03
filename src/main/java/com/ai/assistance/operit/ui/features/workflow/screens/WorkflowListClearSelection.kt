/*
 * Exits selection mode on the workflow list by emptying the selected workflow IDs, switching
 * selection mode off and collapsing the FAB menu, all through shared Compose state.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.runtime.MutableState

class WorkflowListClearSelection(
        private val selectedWorkflowIdsState: MutableState<Set<String>>,
        private val selectionModeState: MutableState<Boolean>,
        private val fabMenuExpandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedWorkflowIdsState.value = emptySet()
        selectionModeState.value = false
        fabMenuExpandedState.value = false
    }
}
