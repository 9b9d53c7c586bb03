/*
 * Pairs one AITool call with a file-system handler, so that a coroutine can run the code search
 * later by invoking this object.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

class GrepCodeCall(
    private val fileSystemTools: StandardFileSystemTools,
    private val tool: AITool
) {
    /**
     * Run the code search for the given tool call.
     */
    suspend operator fun invoke(): ToolResult {
        // Passes the stored tool unchanged and returns whatever ToolResult grepCode produces, with
        // no extra handling here.
        return fileSystemTools.grepCode(tool)
    }
}
