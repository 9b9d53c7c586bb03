/*
 * Forwards the AITool to StandardFileSystemTools.readFileFull and returns its ToolResult, adding
 * no checks, defaults or error handling of its own.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun readFileFull(fileSystemTools: StandardFileSystemTools, tool: AITool): ToolResult {
    return fileSystemTools.readFileFull(tool)
}
