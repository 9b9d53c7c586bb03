/*
 * Action that shows the template dialog and closes the FAB menu by setting both shared state
 * flags.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.runtime.MutableState

class WorkflowListOpenTemplate(
        private val showTemplateDialogState: MutableState<Boolean>,
        private val fabMenuExpandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showTemplateDialogState.value = true
        fabMenuExpandedState.value = false
    }
}
