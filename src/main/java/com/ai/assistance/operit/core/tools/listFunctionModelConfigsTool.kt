package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSoftwareSettingsModifyTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/** List function model configs */
suspend fun StandardSoftwareSettingsModifyTools.listFunctionModelConfigsTool(tool: AITool): ToolResult = listFunctionModelConfigs(tool)
