/*
 * Reads a file's full contents by running the read_file_full tool through the tool handler
 * instance and returning its ToolResult.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import android.content.Context
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolParameter
import com.ai.assistance.operit.data.model.ToolResult
import java.io.File

/** 使用工具处理器读取完整文件路径内容。 */
internal suspend fun readFileWithTool(
    context: Context,
    tempFile: File
): ToolResult {
    val toolHandler = AIToolHandler.getInstance(context)
    // The tool receives the absolute path, so it does not depend on a working directory.
    val params = listOf(ToolParameter("path", tempFile.absolutePath))
    return toolHandler.executeTool(AITool("read_file_full", params))
}
