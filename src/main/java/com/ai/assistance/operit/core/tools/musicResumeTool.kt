/*
 * Resumes paused music by forwarding the tool call to the music playback tools.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardMusicPlaybackTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/**
 * 继续当前暂停的音乐
 */
suspend fun musicResumeTool(musicPlaybackTools: StandardMusicPlaybackTools, tool: AITool): ToolResult {
    // No playback state is checked here; the result is whatever resume returns.
    return musicPlaybackTools.resume(tool)
}
