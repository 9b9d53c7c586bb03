/*
 * Hands the AITool straight to StandardWorkflowTools.deleteWorkflow and returns that ToolResult,
 * adding no checks, so any thrown exception propagates.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardWorkflowTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun deleteWorkflowTool(
        workflowTools: StandardWorkflowTools,
        tool: AITool
): ToolResult {
    return workflowTools.deleteWorkflow(tool)
}
