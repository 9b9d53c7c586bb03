/*
 * Fetches every workflow from the view model's repository and stores the list in the view model.
 * On failure it stores an error message and leaves the previous list as it was.
 */
package com.ai.assistance.operit.ui.features.workflow.viewmodel

import com.ai.assistance.operit.R
import kotlinx.coroutines.CoroutineScope

class LoadWorkflowsTask(
    private val showLoading: Boolean,
    private val viewModel: WorkflowViewModel
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (showLoading) {
            viewModel.loading = true
        }
        // Clears any earlier error first, and a failure without a message falls back to a string
        // resource.
        viewModel.error = null

        viewModel.repository.getAllWorkflows().fold(
            onSuccess = { workflows ->
                viewModel.workflows = workflows
            },
            onFailure = { exception ->
                viewModel.error = exception.message
                    ?: viewModel.app.getString(R.string.workflow_load_failed)
            }
        )

        if (showLoading) {
            viewModel.loading = false
        }
    }
}
