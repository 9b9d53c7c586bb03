package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSoftwareSettingsModifyTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/** 测试语音服务播放 */
suspend fun testTtsPlaybackTool(
    tool: AITool,
    softwareSettingsTools: StandardSoftwareSettingsModifyTools
): ToolResult = softwareSettingsTools.testTtsPlayback(tool)
