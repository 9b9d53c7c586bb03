/*
 * Defers a file deletion: the stored tool request reaches StandardFileSystemTools.deleteFile only
 * when the object is invoked.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

import kotlinx.coroutines.CoroutineScope

class DeleteFileAction(
    private val tools: StandardFileSystemTools,
    private val tool: AITool
) {
    /**
     * Returns the result of deleteFile unchanged.
     */
    suspend operator fun invoke(scope: CoroutineScope): ToolResult {
        return tools.deleteFile(tool)
    }
}
