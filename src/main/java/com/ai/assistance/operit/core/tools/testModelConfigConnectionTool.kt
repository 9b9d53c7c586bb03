package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSoftwareSettingsModifyTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/** Test model configuration connection */
suspend fun StandardSoftwareSettingsModifyTools.testModelConfigConnectionTool(tool: AITool): ToolResult = testModelConfigConnection(tool)
