/*
 * Pairs one AITool call with a file-system handler, so that a coroutine can open the file later by
 * invoking this object.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

class OpenFileCall(
    private val fileSystemTools: StandardFileSystemTools,
    private val tool: AITool
) {
    /**
     * Open file
     */
    suspend operator fun invoke(): ToolResult {
        // Passes the stored tool unchanged and returns whatever ToolResult openFile produces.
        return fileSystemTools.openFile(tool)
    }
}
