/*
 * Hands the AITool to StandardChatManagerTool.startChatService and returns that ToolResult
 * directly, so any failure comes only from the delegate.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardChatManagerTool
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun startChatServiceTool(
        chatManagerTool: StandardChatManagerTool,
        tool: AITool
): ToolResult {
    return chatManagerTool.startChatService(tool)
}
