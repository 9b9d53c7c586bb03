/*
 * Passes the AITool to StandardFileSystemTools.readFile without reading any of its parameters and
 * returns the resulting ToolResult unchanged.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/** 读取文件内容 */
suspend fun readFile(fileSystemTools: StandardFileSystemTools, tool: AITool): ToolResult {
    return fileSystemTools.readFile(tool)
}
