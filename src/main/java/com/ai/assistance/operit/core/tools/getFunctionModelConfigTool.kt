package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSoftwareSettingsModifyTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/** Get function model configuration */
suspend fun StandardSoftwareSettingsModifyTools.getFunctionModelConfigTool(tool: AITool): ToolResult = getFunctionModelConfig(tool)
