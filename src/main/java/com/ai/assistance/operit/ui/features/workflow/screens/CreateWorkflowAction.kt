/*
 * Builds the create handler: it passes name and description to the view model with a callback
 * that, given the new workflow, hides the dialog and then navigates to that workflow's id.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.ui.features.workflow.viewmodel.WorkflowViewModel

fun createWorkflowAction(
    viewModel: WorkflowViewModel,
    onNavigateToDetail: (String) -> Unit,
    showCreateDialog: MutableState<Boolean>,
): (String, String) -> Unit {
    return { name, description ->
        viewModel.createWorkflow(name, description) { workflow ->
            showCreateDialog.value = false
            onNavigateToDetail(workflow.id)
        }
    }
}
