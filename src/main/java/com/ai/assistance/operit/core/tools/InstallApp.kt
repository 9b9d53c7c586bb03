/*
 * Forwards the AITool to StandardSystemOperationTools.installApp and hands back its ToolResult
 * unchanged, so any failure comes from that call.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun installApp(tools: StandardSystemOperationTools, tool: AITool): ToolResult = tools.installApp(tool)
