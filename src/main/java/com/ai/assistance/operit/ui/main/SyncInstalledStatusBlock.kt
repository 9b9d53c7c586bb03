/*
 * Wraps the repository's installed-status sync as a suspend function, so it must be called from a
 * coroutine.
 */
package com.ai.assistance.operit.ui.main

import com.ai.assistance.operit.data.mcp.MCPRepository

import kotlinx.coroutines.CoroutineScope

class SyncInstalledStatusBlock(
    private val mcpRepository: MCPRepository
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        mcpRepository.syncInstalledStatus()
    }
}
