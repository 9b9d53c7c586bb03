/*
 * Returns a suspend block that ignores its scope argument and clears the view model's error.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import com.ai.assistance.operit.ui.features.workflow.viewmodel.WorkflowViewModel
import kotlinx.coroutines.CoroutineScope

fun clearWorkflowErrorEffect(viewModel: WorkflowViewModel): suspend (CoroutineScope) -> Unit {
    return {
        viewModel.clearError()
    }
}
