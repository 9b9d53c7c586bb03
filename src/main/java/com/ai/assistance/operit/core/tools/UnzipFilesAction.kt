/*
 * Forwards an unzip-files tool call to the file-system tools and returns their result directly to
 * the caller.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun unzipFilesAction(tools: StandardFileSystemTools, tool: AITool): ToolResult = tools.unzipFiles(tool)
