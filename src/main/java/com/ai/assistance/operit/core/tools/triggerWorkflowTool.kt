/*
 * Forwards the AITool to StandardWorkflowTools.triggerWorkflow and returns the produced ToolResult
 * unchanged, letting any exception from the delegate propagate.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardWorkflowTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun triggerWorkflowTool(
        workflowTools: StandardWorkflowTools,
        tool: AITool
): ToolResult {
    return workflowTools.triggerWorkflow(tool)
}
