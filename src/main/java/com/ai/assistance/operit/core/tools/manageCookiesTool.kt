/*
 * Manages cookies by forwarding the tool call to the HTTP tools object.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardHttpTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/**
 * 管理 Cookie
 */
suspend fun manageCookiesTool(httpTools: StandardHttpTools, tool: AITool): ToolResult {
    // The result is returned exactly as manageCookies gives it.
    return httpTools.manageCookies(tool)
}
