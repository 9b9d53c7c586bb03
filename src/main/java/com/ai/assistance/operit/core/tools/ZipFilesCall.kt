/*
 * Pairs one AITool call with a file-system handler, so that a coroutine can run the compression
 * later by invoking this object.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

class ZipFilesCall(
    private val fileSystemTools: StandardFileSystemTools,
    private val tool: AITool
) {
    /**
     * Compress files or directories
     */
    suspend operator fun invoke(): ToolResult {
        // Passes the stored tool unchanged and returns whatever ToolResult zipFiles produces, with
        // no extra handling.
        return fileSystemTools.zipFiles(tool)
    }
}
