/*
 * Selects one plugin for the details view by setting three Compose states in turn: the selected
 * id, the plugin's config JSON from MCPLocalServer, and its metadata from getPluginAsServer.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.mcp.MCPLocalServer
import com.ai.assistance.operit.data.mcp.MCPRepository

/** Action để chọn plugin và hiển thị chi tiết */
class SelectPluginAction(
    private val pluginId: String,
    private val mcpLocalServer: MCPLocalServer,
    private val mcpRepository: MCPRepository,
    private val mcpConfig: MCPLocalServer.MCPConfig,
    private val installedPluginIds: Set<String>,
    private val context: Context,
    private val selectedPluginIdState: MutableState<String?>,
    private val pluginConfigJsonState: MutableState<String>,
    private val selectedPluginForDetailsState: MutableState<MCPLocalServer.PluginMetadata?>
) {
    operator fun invoke() {
        selectedPluginIdState.value = pluginId
        // The config text is a String copied when the action runs, so later config edits do not
        // appear until the plugin is selected again.
        pluginConfigJsonState.value = mcpLocalServer.getPluginConfig(pluginId)
        // Unlike the edit action, a null result is stored as is, which clears any earlier details
        // selection.
        selectedPluginForDetailsState.value =
            getPluginAsServer(
                pluginId,
                mcpRepository,
                mcpConfig,
                installedPluginIds,
                context
            )
    }
}
