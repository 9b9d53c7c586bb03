package com.ai.assistance.operit.ui.features.workflow.viewmodel

// Reloads the workflow list, then the currently selected workflow if there is one.
class WorkflowLoader(private val viewModel: WorkflowViewModel) : suspend (Unit) -> Unit {
    override suspend fun invoke(unit: Unit) {
        val workflowsRequestId = viewModel.nextWorkflowsLoadRequestId()
        viewModel.loadWorkflowsInternal(false, workflowsRequestId)
        // With no workflow selected, only the list is reloaded.
        val workflowId = viewModel.currentWorkflow?.id ?: return
        // The single-workflow load takes its own request id, distinct from the list's.
        val workflowRequestId = viewModel.nextWorkflowLoadRequestId()
        viewModel.loadWorkflowInternal(
            workflowId,
            false,
            workflowRequestId
        )
    }
}
