package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSoftwareSettingsModifyTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/** 设置语音服务配置 */
suspend fun setSpeechServicesConfigTool(
    tool: AITool,
    softwareSettingsTools: StandardSoftwareSettingsModifyTools
): ToolResult = softwareSettingsTools.setSpeechServicesConfig(tool)
