/*
 * Reloads the workflow list, then reloads the open workflow by its id if there is one, both
 * without showing loading.
 */
package com.ai.assistance.operit.ui.features.workflow.viewmodel

class InitialWorkflowLoad(private val viewModel: WorkflowViewModel) {
    suspend operator fun invoke(unit: Unit) {
        viewModel.loadWorkflows(showLoading = false)
        viewModel.currentWorkflow?.id?.let { viewModel.loadWorkflow(it, showLoading = false) }
    }
}
