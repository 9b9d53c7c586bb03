/*
 * Runs an HTTP request whose results arrive as a flow of tool results rather than one value.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardHttpTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import kotlinx.coroutines.flow.Flow

/**
 * 执行HTTP请求，并以流的形式返回结果
 */
suspend fun httpRequestStreamTool(httpTools: StandardHttpTools, tool: AITool): Flow<ToolResult> {
    // The flow is returned as is, so collecting it is left to the caller.
    return httpTools.httpRequestStream(tool)
}
