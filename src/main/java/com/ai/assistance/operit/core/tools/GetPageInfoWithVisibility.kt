/*
 * Runs getPageInfoAction through executeUiToolWithVisibility, forwarding the AITool the lambda
 * receives rather than the outer tool, so the tool the helper passes in is the one that reaches
 * StandardUITools.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardUITools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun getPageInfoWithVisibility(tools: StandardUITools, tool: AITool): ToolResult {
    // Click flag and post-action delay keep their default values
    return executeUiToolWithVisibility(
        tool = tool,
        action = { getPageInfoAction(tools, it) }
    )
}
