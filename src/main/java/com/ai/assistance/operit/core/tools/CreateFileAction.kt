/*
 * Forwards a create-file tool call to the shared file-system tools and returns their result as is.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun createFileAction(tools: StandardFileSystemTools, tool: AITool): ToolResult = tools.createFile(tool)
