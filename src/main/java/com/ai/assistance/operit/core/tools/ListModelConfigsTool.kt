package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSoftwareSettingsModifyTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/** 获取模型配置列表 */
suspend fun listModelConfigsTool(
    tool: AITool,
    softwareSettingsTools: StandardSoftwareSettingsModifyTools
): ToolResult = softwareSettingsTools.listModelConfigs(tool)
