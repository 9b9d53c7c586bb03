/*
 * Passes the AITool straight to StandardSystemOperationTools.sendNotification, suspends until it
 * finishes, and returns the resulting ToolResult without changes.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun sendNotification(tools: StandardSystemOperationTools, tool: AITool): ToolResult = tools.sendNotification(tool)
