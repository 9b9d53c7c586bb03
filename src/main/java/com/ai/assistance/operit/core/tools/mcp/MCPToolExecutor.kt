package com.ai.assistance.operit.core.tools.mcp

import com.ai.assistance.operit.core.tools.StringResultData
import com.ai.assistance.operit.core.tools.ToolExecutor
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import com.ai.assistance.operit.data.mcp.MCPRepository
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Runs one tool of an MCP server: the AI's parameters become the call's JSON arguments (values
 * that read as JSON numbers, booleans, objects or arrays keep that type; the rest are strings).
 */
class MCPToolExecutor(
    private val repository: MCPRepository,
    private val pluginId: String,
    private val toolName: String
) : ToolExecutor {
    override fun invoke(tool: AITool): ToolResult {
        val arguments = JSONObject()
        tool.parameters.forEach { arguments.put(it.name, jsonValue(it.value)) }
        return try {
            val text = runBlocking { repository.callTool(pluginId, toolName, arguments.toString()) }
            ToolResult(tool.name, true, StringResultData(text))
        } catch (e: Exception) {
            ToolResult(tool.name, false, StringResultData(""), error = "MCP tool $pluginId/$toolName failed: ${e.message}")
        }
    }

    private fun jsonValue(value: String): Any {
        val trimmed = value.trim()
        if (trimmed.isEmpty()) return value
        return runCatching { JSONTokener(trimmed).let { t -> t.nextValue().takeIf { !t.more() } } }.getOrNull()
            ?.takeIf { it !is String && trimmed.first() in "-0123456789tf{[" }
            ?: value
    }
}
