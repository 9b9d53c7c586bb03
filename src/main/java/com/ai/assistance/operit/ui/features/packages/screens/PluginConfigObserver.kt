/*
 * Keeps a Compose enabled flag in step with plugin configuration by re-reading isServerEnabled
 * whenever mcpConfig emits.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.mcp.MCPLocalServer

/** Observer để lắng nghe thay đổi cấu hình plugin */
class PluginConfigObserver(
    private val mcpLocalServer: MCPLocalServer,
    private val pluginEnabledState: MutableState<Boolean>,
    private val pluginId: String
) {
    suspend fun observe() {
        // observe returns only when this flow completes or the coroutine is cancelled; the emitted
        // config is not read, and the state is queried afresh instead.
        mcpLocalServer.mcpConfig.collect { config ->
            pluginEnabledState.value = mcpLocalServer.isServerEnabled(pluginId)
        }
    }
}
