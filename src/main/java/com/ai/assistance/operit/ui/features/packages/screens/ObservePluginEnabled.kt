/*
 * Mirrors a plugin's enabled setting into a Compose state, suspending for as long as mcpConfig is
 * collected.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.mcp.MCPLocalServer

// Re-reads the enabled flag whenever the MCP config changes.
private suspend fun observePluginEnabled(
        mcpLocalServer: MCPLocalServer,
        pluginEnabledState: MutableState<Boolean>,
        pluginId: String
) {
    mcpLocalServer.mcpConfig.collect {
        // The emitted config is ignored; isServerEnabled is queried instead.
        pluginEnabledState.value = mcpLocalServer.isServerEnabled(pluginId)
    }
}
