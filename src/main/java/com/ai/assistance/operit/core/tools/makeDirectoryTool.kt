/*
 * Creates a directory by handing the tool call to the file-system tools object.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/**
 * 创建目录的工具函数
 */
suspend fun makeDirectoryTool(fileSystemTools: StandardFileSystemTools, tool: AITool): ToolResult {
    // The call goes through whole, and the result is returned untouched.
    return fileSystemTools.makeDirectory(tool)
}
