/*
 * Hands the AITool unchanged to StandardFileSystemTools.listFiles and returns whatever ToolResult
 * it produces, suspending for as long as that call does.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/** 列出目录中的文件 */
suspend fun listFiles(fileSystemTools: StandardFileSystemTools, tool: AITool): ToolResult {
    return fileSystemTools.listFiles(tool)
}
