/*
 * Mirrors server status into two Compose flags for one plugin, recomputing both from
 * MCPLocalServer on every serverStatus emission.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.mcp.MCPLocalServer

/** Observer để lắng nghe thay đổi trạng thái server */
class ServerStatusObserver(
    private val mcpLocalServer: MCPLocalServer,
    private val pluginRunningState: MutableState<Boolean>,
    private val pluginId: String,
    private val deploySuccessState: MutableState<Boolean>
) {
    suspend fun observe() {
        mcpLocalServer.serverStatus.collect { status ->
            pluginRunningState.value = mcpLocalServer.isServerLikelyRunning(pluginId)
            // The emitted status is never read. Running and runtime-ready are each queried
            // separately by plugin id.
            deploySuccessState.value = mcpLocalServer.isPluginRuntimeReady(pluginId)
        }
    }
}
