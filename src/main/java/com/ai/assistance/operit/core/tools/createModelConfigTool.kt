package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSoftwareSettingsModifyTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/**
 * Create model configuration
 */
suspend fun StandardSoftwareSettingsModifyTools.createModelConfigTool(tool: AITool): ToolResult = createModelConfig(tool)
