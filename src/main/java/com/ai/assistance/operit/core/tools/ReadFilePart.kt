/*
 * Passes the AITool unchanged to StandardFileSystemTools.readFilePart, so any parameters the tool
 * carries are interpreted there rather than in this wrapper.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun readFilePart(fileSystemTools: StandardFileSystemTools, tool: AITool): ToolResult {
    return fileSystemTools.readFilePart(tool)
}
