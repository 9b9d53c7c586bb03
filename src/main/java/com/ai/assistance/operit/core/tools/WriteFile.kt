/*
 * Forwards the AITool to StandardFileSystemTools.writeFile and returns its ToolResult as is,
 * leaving the whole write to that suspending call.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/** 写入文件内容 */
suspend fun writeFile(fileSystemTools: StandardFileSystemTools, tool: AITool): ToolResult {
    return fileSystemTools.writeFile(tool)
}
