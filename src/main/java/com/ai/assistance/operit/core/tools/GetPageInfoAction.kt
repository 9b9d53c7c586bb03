/*
 * Delegates directly to StandardUITools.getPageInfo and returns its ToolResult unchanged;
 * getPageInfoWithVisibility uses it as its action.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardUITools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun getPageInfoAction(tools: StandardUITools, tool: AITool): ToolResult = tools.getPageInfo(tool)
