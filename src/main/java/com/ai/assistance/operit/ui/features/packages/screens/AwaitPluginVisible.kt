package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.data.mcp.MCPLocalServer
import kotlinx.coroutines.flow.first

// Suspends until the plugin appears among the configured servers or the plugin metadata.
suspend fun awaitPluginVisible(
    mcpLocalServer: com.ai.assistance.operit.data.mcp.MCPLocalServer,
    pluginId: String
): MCPLocalServer.MCPConfig {
    // Returns the first matching config; throws NoSuchElementException if the flow ends without
    // one.
    return mcpLocalServer.mcpConfig.first {
        it.mcpServers.containsKey(pluginId) ||
            it.pluginMetadata.containsKey(pluginId)
    }
}
