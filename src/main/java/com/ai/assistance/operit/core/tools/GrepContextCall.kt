/*
 * Pairs one AITool call with a file-system handler, so that a coroutine can run the context search
 * later by invoking this object.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

class GrepContextCall(
    private val fileSystemTools: StandardFileSystemTools,
    private val tool: AITool
) {
    /**
     * Run the context search for the given tool call.
     */
    suspend operator fun invoke(): ToolResult {
        // Passes the stored tool unchanged and returns whatever ToolResult grepContext produces,
        // with no extra handling here.
        return fileSystemTools.grepContext(tool)
    }
}
