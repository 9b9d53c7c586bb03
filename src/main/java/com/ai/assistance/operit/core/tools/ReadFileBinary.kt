/*
 * Delegates to StandardFileSystemTools.readFileBinary with the unmodified AITool, so the content
 * and format of the ToolResult come entirely from that method.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/** 读取文件二进制内容 */
suspend fun readFileBinary(fileSystemTools: StandardFileSystemTools, tool: AITool): ToolResult {
    return fileSystemTools.readFileBinary(tool)
}
