/*
 * Passes the AITool unchanged to StandardChatManagerTool.createNewChat and returns its ToolResult
 * as is, so it must be called from a coroutine.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardChatManagerTool
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun createNewChatTool(
        chatManagerTool: StandardChatManagerTool,
        tool: AITool
): ToolResult {
    return chatManagerTool.createNewChat(tool)
}
