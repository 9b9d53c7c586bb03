/*
 * Asks the tool handler to run the capture_screenshot tool with no arguments and passes back its
 * ToolResult unchanged.
 */
package com.ai.assistance.operit.ui.floating.ui.screenocr.screen

import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun captureScreenshotResult(toolHandler: AIToolHandler): ToolResult {
    return toolHandler.executeTool(AITool("capture_screenshot"))
}
