/*
 * Supplies a tool's description, followed by its parameter name-value pairs when the AITool has
 * any.
 */
package com.ai.assistance.operit.data.mcp

import com.ai.assistance.operit.data.model.AITool

/** Formats the description for an MCPTool in a standard way. */
internal class ToolDescriptionFormatter(private val toolInfo: UnifiedToolInfo) : (AITool) -> String {
    override fun invoke(tool: AITool): String {
        // For example, parameters a=1 and b=x give the description, a new line, then "Parameters:
        // a: 1, b: x"; no parameters give the description alone.
        return toolInfo.description +
                if (tool.parameters.isNotEmpty()) {
                    "\nParameters: " +
                            tool.parameters.joinToString(", ") { param ->
                                "${param.name}: ${param.value}"
                            }
                } else ""
    }
}
