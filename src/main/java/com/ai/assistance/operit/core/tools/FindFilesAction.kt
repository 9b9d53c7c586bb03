package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

// File operations
suspend fun findFilesAction(tools: StandardFileSystemTools, tool: AITool): ToolResult = tools.findFiles(tool)
