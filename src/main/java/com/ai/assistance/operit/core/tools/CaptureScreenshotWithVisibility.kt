/*
 * Hands captureScreenshotAction to executeUiToolWithVisibility as its action, passing
 * isClickAction false and afterActionDelayMs 200, unlike the page-info and input-text wrappers,
 * which keep the defaults.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardUITools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun captureScreenshotWithVisibility(tools: StandardUITools, tool: AITool): ToolResult {
    return executeUiToolWithVisibility(
        tool = tool,
        isClickAction = false,
        afterActionDelayMs = 200L,
        action = { captureScreenshotAction(tools, it) }
    )
}
