/*
 * Delegates to StandardMusicPlaybackTools.stop, whose name differs from this function's, and
 * returns its ToolResult without changes.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardMusicPlaybackTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun stopMusicPlayback(tools: StandardMusicPlaybackTools, tool: AITool): ToolResult = tools.stop(tool)
