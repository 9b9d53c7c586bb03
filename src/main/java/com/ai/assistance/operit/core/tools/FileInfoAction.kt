/*
 * Hands a file-info tool call to the file-system tools and returns whatever result they produce,
 * unchanged.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun fileInfoAction(tools: StandardFileSystemTools, tool: AITool): ToolResult = tools.fileInfo(tool)
