/*
 * Wraps StandardUITools.captureScreenshot in a ToolResult, reading only the first component of its
 * return value as the image path.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardUITools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.core.tools.StringResultData
import com.ai.assistance.operit.data.model.ToolResult

suspend fun captureScreenshotAction(tools: StandardUITools, tool: AITool): ToolResult {
    val (imagePath) = tools.captureScreenshot(tool)
    // Success depends only on the path: a null, empty or whitespace-only path yields a failed
    // result with an empty string and a fixed error.
    return if (!imagePath.isNullOrBlank()) {
        ToolResult(
            toolName = tool.name,
            success = true,
            result = StringResultData(imagePath),
            error = null
        )
    } else {
        ToolResult(
            toolName = tool.name,
            success = false,
            result = StringResultData(""),
            error = "Screenshot failed"
        )
    }
}
