/*
 * Delegates an open-file tool call to the file-system tools, suspending the caller until the
 * result returns.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun openFileAction(tools: StandardFileSystemTools, tool: AITool): ToolResult = tools.openFile(tool)
