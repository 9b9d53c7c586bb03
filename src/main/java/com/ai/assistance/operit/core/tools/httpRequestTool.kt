/*
 * Sends an HTTP request by passing the tool call to the HTTP tools object.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardHttpTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/**
 * 生成一个HTTP请求
 */
suspend fun httpRequestTool(httpTools: StandardHttpTools, tool: AITool): ToolResult {
    // The single result comes back exactly as httpRequest gives it.
    return httpTools.httpRequest(tool)
}
