/*
 * Hands the AITool to the supplied StandardSystemOperationTools' installApp and returns its
 * ToolResult without further checks; as a suspend function it needs a coroutine caller.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun installAppAction(
        systemOperationTools: StandardSystemOperationTools,
        tool: AITool
): ToolResult {
    return systemOperationTools.installApp(tool)
}
