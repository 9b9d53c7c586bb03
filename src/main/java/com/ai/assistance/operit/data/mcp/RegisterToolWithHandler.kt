/*
 * Registers an MCP tool under its prefixed name on an AIToolHandler, pairing the given executor
 * with a description generator.
 */
package com.ai.assistance.operit.data.mcp

import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.core.tools.mcp.MCPToolExecutor

internal suspend fun registerToolWithHandler(
        handler: AIToolHandler,
        prefixedToolName: String,
        mcpToolExecutor: MCPToolExecutor,
        toolInfo: UnifiedToolInfo
) {
    // The formatter builds description text from toolInfo whenever the handler invokes it with an
    // AITool.
    handler.registerTool(
            name = prefixedToolName,
            descriptionGenerator = ToolDescriptionFormatter(toolInfo),
            executor = mcpToolExecutor
    )
}
