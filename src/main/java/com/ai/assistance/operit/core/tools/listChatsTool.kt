/*
 * Passes the AITool to StandardChatManagerTool.listChats and returns whatever ToolResult it
 * produces, with no filtering or wrapping here.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardChatManagerTool
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun listChatsTool(
        chatManagerTool: StandardChatManagerTool,
        tool: AITool
): ToolResult {
    return chatManagerTool.listChats(tool)
}
