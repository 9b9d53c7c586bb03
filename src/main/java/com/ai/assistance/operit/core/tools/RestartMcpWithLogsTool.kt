package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSoftwareSettingsModifyTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/** 重启 MCP 并返回日志 */
suspend fun restartMcpWithLogsTool(
        tool: AITool,
        softwareSettingsTools: StandardSoftwareSettingsModifyTools
): ToolResult = softwareSettingsTools.restartMcpWithLogs(tool)
