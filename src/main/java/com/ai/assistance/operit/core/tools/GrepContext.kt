/*
 * Passes the AITool to StandardFileSystemTools.grepContext, suspends while it runs, and returns
 * its ToolResult without touching it.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun grepContext(tools: StandardFileSystemTools, tool: AITool): ToolResult = tools.grepContext(tool)
