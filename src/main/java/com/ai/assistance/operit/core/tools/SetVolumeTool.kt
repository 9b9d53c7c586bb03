/*
 * Forwards the AITool unchanged to StandardMusicPlaybackTools.setVolume, suspends until it
 * finishes, and returns its ToolResult as is.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardMusicPlaybackTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

internal suspend fun setVolumeTool(tools: StandardMusicPlaybackTools, tool: AITool): ToolResult = tools.setVolume(tool)
