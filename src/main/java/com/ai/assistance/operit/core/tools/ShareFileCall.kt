/*
 * Pairs one AITool call with a file-system handler, so that a coroutine can share the file later
 * by invoking this object.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

class ShareFileCall(
    private val fileSystemTools: StandardFileSystemTools,
    private val tool: AITool
) {
    /**
     * Share file
     */
    suspend operator fun invoke(): ToolResult {
        // Passes the stored tool unchanged and returns whatever ToolResult shareFile produces.
        return fileSystemTools.shareFile(tool)
    }
}
