/*
 * Delegates to StandardChatManagerTool.listCharacterCards with the same AITool, so results and
 * errors come back only through that method's ToolResult.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardChatManagerTool
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/** 列出所有角色卡 */
suspend fun listCharacterCards(chatManagerTool: StandardChatManagerTool, tool: AITool): ToolResult {
    return chatManagerTool.listCharacterCards(tool)
}
