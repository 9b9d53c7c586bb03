/*
 * Forwards the AITool to StandardSystemOperationTools.toast, suspends until it returns, and passes
 * the ToolResult back untouched.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun toast(tools: StandardSystemOperationTools, tool: AITool): ToolResult = tools.toast(tool)
