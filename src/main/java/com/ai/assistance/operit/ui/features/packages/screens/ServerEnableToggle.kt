/*
 * Boolean callback that saves a plugin's enabled flag via mcpLocalServer in a coroutine.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.data.mcp.MCPLocalServer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ServerEnableToggle(
        private val scope: CoroutineScope,
        private val mcpLocalServer: MCPLocalServer,
        private val pluginId: String
) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        // invoke returns at once; the write may not finish if scope is cancelled.
        scope.launch {
            mcpLocalServer.setServerEnabled(pluginId, isChecked)
        }
    }
}
