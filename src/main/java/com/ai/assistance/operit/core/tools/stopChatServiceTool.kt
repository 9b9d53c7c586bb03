/*
 * Passes the AITool unchanged to StandardChatManagerTool.stopChatService and returns its
 * ToolResult, suspending for as long as that call runs.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardChatManagerTool
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun stopChatServiceTool(
        chatManagerTool: StandardChatManagerTool,
        tool: AITool
): ToolResult {
    return chatManagerTool.stopChatService(tool)
}
