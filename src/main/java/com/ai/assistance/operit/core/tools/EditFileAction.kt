/*
 * Passes an edit-file tool call straight to the file-system tools, suspending until their result
 * is ready.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun editFileAction(tools: StandardFileSystemTools, tool: AITool): ToolResult = tools.editFile(tool)
