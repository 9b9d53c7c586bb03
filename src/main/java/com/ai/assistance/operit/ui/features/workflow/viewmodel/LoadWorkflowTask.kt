/*
 * Loads one workflow by id through the view model's repository and writes the outcome back into
 * the view model. On success the workflow becomes currentWorkflow and its latest execution record
 * is loaded. On failure the record is cleared and an error message is stored.
 */
package com.ai.assistance.operit.ui.features.workflow.viewmodel

import com.ai.assistance.operit.R
import kotlinx.coroutines.CoroutineScope

class LoadWorkflowTask(
    private val showLoading: Boolean,
    private val viewModel: WorkflowViewModel,
    private val id: String
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The loading flag is set here and cleared at the end only when showLoading is true.
        if (showLoading) {
            viewModel.loading = true
        }
        viewModel.error = null

        viewModel.repository.getWorkflowById(id).fold(
            onSuccess = { workflow ->
                viewModel.currentWorkflow = workflow
                viewModel.loadLatestExecutionRecordInternal(id)
            },
            onFailure = { exception ->
                viewModel.latestExecutionRecord = null
                viewModel.error = exception.message
                    ?: viewModel.app.getString(R.string.workflow_load_failed)
            }
        )

        if (showLoading) {
            viewModel.loading = false
        }
    }
}
