package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSoftwareSettingsModifyTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/** Set function model configuration */
suspend fun StandardSoftwareSettingsModifyTools.setFunctionModelConfigTool(tool: AITool): ToolResult = setFunctionModelConfig(tool)
