/*
 * Suspends while the repository syncs MCP installed status, so it must run inside a coroutine.
 */
package com.ai.assistance.operit.ui.main

import com.ai.assistance.operit.data.mcp.MCPRepository

suspend fun syncMcpInstalledStatus(mcpRepository: MCPRepository) {
    mcpRepository.syncInstalledStatus()
}
