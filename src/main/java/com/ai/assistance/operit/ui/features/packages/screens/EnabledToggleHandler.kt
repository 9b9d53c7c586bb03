/*
 * Forwards a toggle's checked value to MCPLocalServer.setServerEnabled for one plugin, running the
 * call in a coroutine on the given scope.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.data.mcp.MCPLocalServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Action xử lý toggle enabled state của plugin */
class EnabledToggleHandler(
    private val scope: CoroutineScope,
    private val mcpLocalServer: MCPLocalServer,
    private val pluginId: String
) {
    operator fun invoke(isChecked: Boolean) {
        // invoke returns at once, and the write does not run if the scope is already cancelled.
        scope.launch {
            mcpLocalServer.setServerEnabled(pluginId, isChecked)
        }
    }
}
