package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSoftwareSettingsModifyTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/** List all character cards */
suspend fun StandardSoftwareSettingsModifyTools.listCharacterCardsTool(tool: AITool): ToolResult = listCharacterCards(tool)
