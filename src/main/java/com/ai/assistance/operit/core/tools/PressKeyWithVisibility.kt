package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardUITools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/** 按下按键 */
suspend fun pressKeyWithVisibility(
        tool: AITool,
        uiTools: StandardUITools
): ToolResult = executeUiToolWithVisibility(tool) { uiTools.pressKey(it) }
