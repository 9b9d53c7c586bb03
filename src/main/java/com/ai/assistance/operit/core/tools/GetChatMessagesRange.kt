/*
 * Passes the AITool straight through to StandardChatManagerTool.getChatMessagesRange and returns
 * its ToolResult as is, doing no parameter checking of its own.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardChatManagerTool
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/** 获取聊天消息 */
suspend fun getChatMessagesRange(chatManagerTool: StandardChatManagerTool, tool: AITool): ToolResult {
    return chatManagerTool.getChatMessagesRange(tool)
}
