/*
 * Wraps StandardUITools.swipe as a suspending function, passing each swipe tool call straight to
 * the injected UI tools.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardUITools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/// 执行 swipe 工具
internal class SwipeToolAction(private val uiTools: StandardUITools) : suspend (AITool) -> ToolResult {
    override suspend fun invoke(tool: AITool): ToolResult = uiTools.swipe(tool)
}
