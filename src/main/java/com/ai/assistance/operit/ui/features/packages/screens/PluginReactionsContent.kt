/*
 * Adapts PluginReactions into a LazyItemScope item, forwarding the issue, view model and current
 * user. The user is held as State and read during composition, so a change recomposes the item
 * with the new value, which may be null.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.ai.assistance.operit.data.api.GitHubIssue
import com.ai.assistance.operit.data.preferences.GitHubUser
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel

class PluginReactionsContent(
    private val issue: GitHubIssue,
    private val viewModel: MCPMarketViewModel,
    private val currentUser: State<GitHubUser?>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        PluginReactions(issue, viewModel, currentUser.value)
    }
}
