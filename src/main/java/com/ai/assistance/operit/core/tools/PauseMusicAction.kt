/*
 * Defers a music pause: the stored tool request reaches StandardMusicPlaybackTools.pause only when
 * the object is invoked from a coroutine.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardMusicPlaybackTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

import kotlinx.coroutines.CoroutineScope

class PauseMusicAction(
    private val tools: StandardMusicPlaybackTools,
    private val tool: AITool
) {
    /**
     * Returns the result of pause unchanged.
     */
    suspend operator fun invoke(scope: CoroutineScope): ToolResult {
        return tools.pause(tool)
    }
}
