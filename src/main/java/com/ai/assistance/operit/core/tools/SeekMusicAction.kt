/*
 * Binds one AITool to the music playback tools, so that invoking this action later performs a seek
 * with it.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardMusicPlaybackTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import kotlinx.coroutines.CoroutineScope

/**
 * 跳转音乐操作
 * 封装音乐播放工具的跳转功能
 */
internal class SeekMusicAction(
    private val musicPlaybackTools: StandardMusicPlaybackTools, private val tool: AITool
) {
    /**
     * The stored tool is passed on unchanged, and the ToolResult or any exception comes straight
     * from seek.
     */
    suspend operator fun invoke(scope: CoroutineScope): ToolResult {
        return musicPlaybackTools.seek(tool)
    }
}
