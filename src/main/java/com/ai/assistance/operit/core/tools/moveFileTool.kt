/*
 * Moves a file by handing the tool call to the file-system tools object.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/**
 * 移动文件的工具函数
 */
suspend fun moveFileTool(fileSystemTools: StandardFileSystemTools, tool: AITool): ToolResult {
    // The call is passed on whole and its result returned untouched.
    return fileSystemTools.moveFile(tool)
}
