/*
 * Delegates the AITool to StandardFileSystemTools.grepCode and returns whatever ToolResult it
 * produces, adding no checks.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun grepCode(tools: StandardFileSystemTools, tool: AITool): ToolResult = tools.grepCode(tool)
