/*
 * Runs setInputTextAction through executeUiToolWithVisibility with the default click flag and
 * delay, passing along the AITool the lambda receives rather than the outer tool.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardUITools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun setInputTextWithVisibility(tools: StandardUITools, tool: AITool): ToolResult {
    // Click flag and post-action delay keep their default values
    return executeUiToolWithVisibility(
        tool = tool,
        action = { setInputTextAction(tools, it) }
    )
}
