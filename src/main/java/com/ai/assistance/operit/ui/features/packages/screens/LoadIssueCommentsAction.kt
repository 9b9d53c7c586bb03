/*
 * Exposes the loading of one issue's comments as a suspend invoke on a CoroutineScope receiver.
 * Only issue.number is passed to viewModel.loadIssueComments, and the scope receiver itself goes
 * unused.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.data.api.GitHubIssue
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel

import kotlinx.coroutines.CoroutineScope

class LoadIssueCommentsAction(
    private val viewModel: MCPMarketViewModel,
    private val issue: GitHubIssue
) {
    suspend operator fun CoroutineScope.invoke() {
        viewModel.loadIssueComments(issue.number)
    }
}
