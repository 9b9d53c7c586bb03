/*
 * Hands a stop-chat-service tool call to the chat manager tool and passes back its result
 * unchanged.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardChatManagerTool
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/**
 * Adds no checks or error handling, so any failure comes from stopChatService.
 */
suspend fun runStopChatService(chatManagerTool: StandardChatManagerTool, tool: AITool): ToolResult =
    chatManagerTool.stopChatService(tool)
