/*
 * Forwards the tool directly to StandardUITools.runUiSubAgent and returns its ToolResult with no
 * visibility handling or wrapping.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardUITools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun runUiSubAgentTool(tools: StandardUITools, tool: AITool): ToolResult = tools.runUiSubAgent(tool)
