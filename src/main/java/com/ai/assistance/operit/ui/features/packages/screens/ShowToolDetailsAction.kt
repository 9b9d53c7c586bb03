/*
 * Fills the tool-details state with the plugin's metadata from getPluginAsServer, using the
 * repository, config and installed ids fixed at construction.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.mcp.MCPLocalServer
import com.ai.assistance.operit.data.mcp.MCPRepository

/** Action để hiển thị chi tiết tool */
class ShowToolDetailsAction(
    private val pluginId: String,
    private val mcpRepository: MCPRepository,
    private val mcpConfig: MCPLocalServer.MCPConfig,
    private val installedPluginIds: Set<String>,
    private val context: Context,
    private val selectedPluginForToolDetailsState: MutableState<MCPLocalServer.PluginMetadata?>
) {
    operator fun invoke() {
        // A null result is written too, so the state becomes null and replaces any plugin shown
        // before.
        selectedPluginForToolDetailsState.value =
            getPluginAsServer(
                pluginId,
                mcpRepository,
                mcpConfig,
                installedPluginIds,
                context
            )
    }
}
