/*
 * Adapts PluginMetadata into a LazyItemScope item. The issue, parsed plugin info and view model
 * are fixed at construction and forwarded unchanged, in that order, on every composition of the
 * item.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.ai.assistance.operit.data.api.GitHubIssue
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel
import com.ai.assistance.operit.ui.features.packages.utils.MCPPluginParser

class PluginMetadataContent(
    private val issue: GitHubIssue,
    private val pluginInfo: MCPPluginParser.ParsedPluginInfo,
    private val viewModel: MCPMarketViewModel
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        PluginMetadata(issue, pluginInfo, viewModel)
    }
}
