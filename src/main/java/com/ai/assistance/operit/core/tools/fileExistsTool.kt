/*
 * Checks whether a file exists by handing the tool call to the file-system tools.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/**
 * 检查文件是否存在的工具函数
 */
suspend fun fileExistsTool(fileSystemTools: StandardFileSystemTools, tool: AITool): ToolResult {
    // No check runs here; the answer is whatever fileExists returns.
    return fileSystemTools.fileExists(tool)
}
