/*
 * Logs out of GitHub through the market view model without touching any dialog state.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel

internal fun logoutFromGitHub(viewModel: MCPMarketViewModel) {
    viewModel.logoutFromGitHub()
}
