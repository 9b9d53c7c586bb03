/*
 * Pairs one AITool call with a system-operation handler, so that a coroutine can send the
 * notification later by invoking this object.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

class SendNotificationCall(
    private val systemOperationTools: StandardSystemOperationTools,
    private val tool: AITool
) {
    /**
     * Send a notification.
     */
    suspend operator fun invoke(): ToolResult {
        // Passes the stored tool unchanged and returns whatever ToolResult sendNotification
        // produces, with no extra handling here.
        return systemOperationTools.sendNotification(tool)
    }
}
