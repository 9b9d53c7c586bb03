/*
 * Starts GitHub login through the market view model, then hides the login dialog.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel

internal fun initiateGitHubLogin(
    viewModel: MCPMarketViewModel,
    context: Context,
    showLoginDialog: MutableState<Boolean>
) {
    viewModel.initiateGitHubLogin(context)
    // The dialog is hidden only after the login call returns.
    showLoginDialog.value = false
}
