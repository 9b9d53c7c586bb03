package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSoftwareSettingsModifyTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/**
 * Update model configuration
 */
suspend fun StandardSoftwareSettingsModifyTools.updateModelConfigTool(tool: AITool): ToolResult = updateModelConfig(tool)
