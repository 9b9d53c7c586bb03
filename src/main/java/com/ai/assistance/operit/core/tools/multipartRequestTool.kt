/*
 * Sends a multipart form request by forwarding the tool call to the HTTP tools.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardHttpTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/**
 * 执行一个多部分表单请求
 */
suspend fun multipartRequestTool(httpTools: StandardHttpTools, tool: AITool): ToolResult {
    // The result comes back exactly as multipartRequest gives it.
    return httpTools.multipartRequest(tool)
}
