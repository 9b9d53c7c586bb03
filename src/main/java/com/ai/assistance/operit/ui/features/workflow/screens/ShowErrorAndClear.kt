/*
 * Dismisses any current snackbar, shows the error, and clears the view model's error only once
 * showSnackbar returns after dismissal.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.material3.SnackbarHostState
import com.ai.assistance.operit.ui.features.workflow.viewmodel.WorkflowViewModel

suspend fun showErrorAndClear(
    snackbarHostState: SnackbarHostState,
    error: String,
    viewModel: WorkflowViewModel
) {
    snackbarHostState.currentSnackbarData?.dismiss()
    snackbarHostState.showSnackbar(error)
    viewModel.clearError()
}
