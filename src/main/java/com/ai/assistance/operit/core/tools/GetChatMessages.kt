/*
 * Forwards the AITool request unchanged to StandardChatManagerTool.getChatMessages and returns its
 * ToolResult, so it must be called from a coroutine.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardChatManagerTool
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/** 获取聊天消息 */
suspend fun getChatMessages(chatManagerTool: StandardChatManagerTool, tool: AITool): ToolResult {
    return chatManagerTool.getChatMessages(tool)
}
