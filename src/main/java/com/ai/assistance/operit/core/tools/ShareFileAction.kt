/*
 * Sends a share-file tool call to the file-system tools and passes their result back without
 * changing it.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun shareFileAction(tools: StandardFileSystemTools, tool: AITool): ToolResult = tools.shareFile(tool)
