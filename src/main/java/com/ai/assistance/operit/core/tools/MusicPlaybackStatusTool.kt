/*
 * Forwards the AITool to status on the given StandardMusicPlaybackTools and returns the resulting
 * ToolResult with no added handling.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardMusicPlaybackTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun musicPlaybackStatusTool(tools: StandardMusicPlaybackTools, tool: AITool): ToolResult =
    tools.status(tool)
