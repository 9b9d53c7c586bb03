/*
 * Hands each serverStatus emission to a ServerStatusCollector built from one plugin id, its
 * running and deploy-success states, and the server.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.mcp.MCPLocalServer

// Collects server status updates until the calling coroutine is cancelled.
private suspend fun observeServerStatus(
        mcpLocalServer: MCPLocalServer,
        pluginId: String,
        pluginRunningState: MutableState<Boolean>,
        deploySuccessState: MutableState<Boolean>
) {
    // One collector instance handles every emission during this call.
    mcpLocalServer.serverStatus.collect(
            ServerStatusCollector(pluginId, pluginRunningState, deploySuccessState, mcpLocalServer)
    )
}
