package com.ai.assistance.operit.ui.features.workflow.viewmodel

// Forwards each collected error message to the view model.
class WorkflowErrorSetter(private val viewModel: WorkflowViewModel) : suspend (String) -> Unit {
    override suspend fun invoke(error: String) {
        // Passes each message through unchanged, including empty strings.
        viewModel.setError(error)
    }
}
