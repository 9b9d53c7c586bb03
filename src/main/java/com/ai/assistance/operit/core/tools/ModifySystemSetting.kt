/*
 * Delegates the AITool to StandardSystemOperationTools.modifySystemSetting and returns its
 * ToolResult directly, with no validation or error handling added here.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun modifySystemSetting(tools: StandardSystemOperationTools, tool: AITool): ToolResult = tools.modifySystemSetting(tool)
