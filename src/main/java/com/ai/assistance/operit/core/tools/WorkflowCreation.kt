/*
 * Creates a workflow by handing the AITool to StandardWorkflowTools.createWorkflow and returning
 * its ToolResult as is.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardWorkflowTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

internal suspend fun createWorkflowTool(tools: StandardWorkflowTools, tool: AITool): ToolResult =
  tools.createWorkflow(tool)
