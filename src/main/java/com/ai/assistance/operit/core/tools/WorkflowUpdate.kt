/*
 * Updates a workflow by handing the AITool to StandardWorkflowTools.updateWorkflow and returning
 * its ToolResult as is.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardWorkflowTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

internal suspend fun updateWorkflowTool(tools: StandardWorkflowTools, tool: AITool): ToolResult =
  tools.updateWorkflow(tool)
