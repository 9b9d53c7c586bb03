/*
 * Delegates to StandardUITools.setInputText and returns its ToolResult as is;
 * setInputTextWithVisibility supplies it as its action.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardUITools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun setInputTextAction(tools: StandardUITools, tool: AITool): ToolResult = tools.setInputText(tool)
