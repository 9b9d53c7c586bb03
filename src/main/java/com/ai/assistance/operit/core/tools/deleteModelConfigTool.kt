package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSoftwareSettingsModifyTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/**
 * Delete model configuration
 */
suspend fun StandardSoftwareSettingsModifyTools.deleteModelConfigTool(tool: AITool): ToolResult = deleteModelConfig(tool)
