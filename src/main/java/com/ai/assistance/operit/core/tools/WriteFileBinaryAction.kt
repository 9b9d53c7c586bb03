/*
 * Defers a binary file write: the stored tool request reaches
 * StandardFileSystemTools.writeFileBinary only when the object is invoked.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

import kotlinx.coroutines.CoroutineScope

class WriteFileBinaryAction(
    private val tools: StandardFileSystemTools,
    private val tool: AITool
) {
    /**
     * Suspend operator, so the instance is called like a function.
     */
    suspend operator fun invoke(scope: CoroutineScope): ToolResult {
        return tools.writeFileBinary(tool)
    }
}
