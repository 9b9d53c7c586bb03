package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSoftwareSettingsModifyTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/** Get a character card */
suspend fun StandardSoftwareSettingsModifyTools.getCharacterCardTool(tool: AITool): ToolResult = getCharacterCard(tool)
