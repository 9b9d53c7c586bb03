/*
 * Retrieves a workflow by handing the AITool to StandardWorkflowTools.getWorkflow and returning
 * its ToolResult as is.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardWorkflowTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

internal suspend fun getWorkflowTool(tools: StandardWorkflowTools, tool: AITool): ToolResult =
  tools.getWorkflow(tool)
