/*
 * Logs out of GitHub through the market view model, then hides the login dialog.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel

internal fun logoutAndHideLoginDialog(
    viewModel: MCPMarketViewModel,
    showLoginDialog: MutableState<Boolean>
) {
    viewModel.logoutFromGitHub()
    // Hidden after logout has been requested.
    showLoginDialog.value = false
}
