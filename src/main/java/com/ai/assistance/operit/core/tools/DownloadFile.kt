/*
 * Forwards the AITool to StandardFileSystemTools.downloadFile, suspends until it returns, and
 * passes its ToolResult back unchanged.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun downloadFile(tools: StandardFileSystemTools, tool: AITool): ToolResult = tools.downloadFile(tool)
