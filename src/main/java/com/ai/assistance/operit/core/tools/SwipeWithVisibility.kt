/*
 * Performs a swipe by passing the tool request to executeUiToolWithVisibility with a lambda that
 * calls uiTools.swipe.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardUITools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/**
 * Returns the ToolResult from executeUiToolWithVisibility, and swipe gets whatever argument that
 * wrapper passes to the lambda.
 */
suspend fun swipeWithVisibility(
        tool: AITool,
        uiTools: StandardUITools
): ToolResult = executeUiToolWithVisibility(tool) { uiTools.swipe(it) }
