/*
 * Forwards the AITool to StandardWorkflowTools.disableWorkflow without changing it and returns the
 * resulting ToolResult directly to the suspending caller.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardWorkflowTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun disableWorkflowTool(
        workflowTools: StandardWorkflowTools,
        tool: AITool
): ToolResult {
    return workflowTools.disableWorkflow(tool)
}
