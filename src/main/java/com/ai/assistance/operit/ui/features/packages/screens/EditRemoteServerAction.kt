/*
 * Opens the remote-server edit dialog for one plugin by resolving it through getPluginAsServer. It
 * uses the repository, config and installed id set fixed at construction, so a later config change
 * needs a new action.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.mcp.MCPLocalServer
import com.ai.assistance.operit.data.mcp.MCPRepository

/** Action để mở edit remote server */
class EditRemoteServerAction(
    private val pluginId: String,
    private val mcpRepository: MCPRepository,
    private val mcpConfig: MCPLocalServer.MCPConfig,
    private val installedPluginIds: Set<String>,
    private val context: Context,
    private val editingRemoteServerState: MutableState<MCPLocalServer.PluginMetadata?>,
    private val showRemoteEditDialogState: MutableState<Boolean>
) {
    operator fun invoke() {
        getPluginAsServer(
            pluginId,
            mcpRepository,
            mcpConfig,
            installedPluginIds,
            context
        )?.let {
            // When getPluginAsServer returns null, neither state is written and the dialog stays
            // closed; otherwise the metadata is stored first, then the flag is set.
            editingRemoteServerState.value = it
            showRemoteEditDialogState.value = true
        }
    }
}
