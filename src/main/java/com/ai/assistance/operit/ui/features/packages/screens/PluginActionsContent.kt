/*
 * Adapts PluginActions into a LazyItemScope item by binding the parsed plugin info, issue,
 * context, view model and a coroutine scope at construction.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.ai.assistance.operit.data.api.GitHubIssue
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel
import com.ai.assistance.operit.ui.features.packages.utils.MCPPluginParser

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PluginActionsContent(
    private val pluginInfo: MCPPluginParser.ParsedPluginInfo,
    private val issue: GitHubIssue,
    private val context: Context,
    private val viewModel: MCPMarketViewModel,
    private val scope: CoroutineScope
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The callback launches installMCPFromIssue(issue) in the held scope. Each call starts a
        // new coroutine and returns at once, without waiting for the install to finish.
        PluginActions(
            { scope.launch { viewModel.installMCPFromIssue(issue) } },
            pluginInfo,
            issue,
            context,
            viewModel
        )
    }
}
