/*
 * Sends a broadcast built by buildIntentFromTool once action is present; unlike the intent
 * executor, a package or component alone does not pass validation.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import android.content.Context
import com.ai.assistance.operit.core.tools.ToolExecutor
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import com.ai.assistance.operit.data.model.ToolValidationResult

/** Sends a broadcast Intent the AI describes. */
class StandardSendBroadcastToolExecutor(private val context: Context) : ToolExecutor {
    override fun validateParameters(tool: AITool): ToolValidationResult =
            if (tool.param("action").isNullOrBlank()) ToolValidationResult(false, "Missing parameter: action") else ToolValidationResult(true)

    override fun invoke(tool: AITool): ToolResult = tool.guarded {
        val validation = validateParameters(tool)
        if (!validation.valid) return@guarded tool.fail(validation.errorMessage)
        val intent = buildIntentFromTool(tool)
        // The reply names only the action, though any package, component, type or extras given
        // also shape the sent intent.
        context.sendBroadcast(intent)
        tool.ok("Broadcast sent: ${intent.action}")
    }
}
