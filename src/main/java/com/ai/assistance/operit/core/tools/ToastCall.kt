/*
 * Pairs one AITool call with a system-operation handler, so that a coroutine can show the toast
 * later by invoking this object.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

class ToastCall(
    private val systemOperationTools: StandardSystemOperationTools,
    private val tool: AITool
) {
    /**
     * Show a toast message.
     */
    suspend operator fun invoke(): ToolResult {
        // Passes the stored tool unchanged and returns whatever ToolResult toast produces, with no
        // extra handling.
        return systemOperationTools.toast(tool)
    }
}
