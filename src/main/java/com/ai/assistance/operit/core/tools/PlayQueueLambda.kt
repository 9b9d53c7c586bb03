/*
 * Binds a StandardMusicPlaybackTools instance to one AITool, so each call of this object suspends
 * on playQueue for that tool and returns its ToolResult unchanged.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardMusicPlaybackTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

class PlayQueueLambda(private val musicPlaybackTools: StandardMusicPlaybackTools, private val tool: AITool) {
    suspend operator fun invoke(): ToolResult {
        return musicPlaybackTools.playQueue(tool)
    }
}
