/*
 * Forwards the AITool to StandardMusicPlaybackTools.play and returns its ToolResult unchanged;
 * callers must invoke it from a coroutine.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardMusicPlaybackTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun playMusicTool(musicPlaybackTools: StandardMusicPlaybackTools, tool: AITool): ToolResult {
    return musicPlaybackTools.play(tool)
}
