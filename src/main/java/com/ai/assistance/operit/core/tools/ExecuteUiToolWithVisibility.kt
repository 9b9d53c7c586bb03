package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import kotlinx.coroutines.delay

/**
 * Runs one UI action on the screen. The floating window is kept out of the way while a click
 * lands (no floating window is shown on this host, so only the pacing remains): a click waits a
 * short settle time first, and every action waits [afterActionDelayMs] afterwards so the screen
 * can update before the next tool reads it.
 */
suspend fun executeUiToolWithVisibility(
        tool: AITool,
        isClickAction: Boolean = true,
        afterActionDelayMs: Long = 0L,
        action: suspend (AITool) -> ToolResult
): ToolResult {
    if (isClickAction) delay(50L)
    val result = action(tool)
    if (afterActionDelayMs > 0) delay(afterActionDelayMs)
    return result
}
