/*
 * Delegates the AITool as received to StandardWorkflowTools.enableWorkflow and returns its
 * ToolResult, with no validation or error handling of its own.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardWorkflowTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun enableWorkflowTool(
        workflowTools: StandardWorkflowTools,
        tool: AITool
): ToolResult {
    return workflowTools.enableWorkflow(tool)
}
