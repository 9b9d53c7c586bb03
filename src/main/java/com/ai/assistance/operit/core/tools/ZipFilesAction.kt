/*
 * Passes a zip-files tool call to the file-system tools, suspending until it completes, and
 * returns that result.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun zipFilesAction(tools: StandardFileSystemTools, tool: AITool): ToolResult = tools.zipFiles(tool)
