/*
 * Hands the AITool to StandardSystemOperationTools.getSystemSetting and returns its ToolResult as
 * is, without any parsing or error handling of its own.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun getSystemSetting(tools: StandardSystemOperationTools, tool: AITool): ToolResult = tools.getSystemSetting(tool)
