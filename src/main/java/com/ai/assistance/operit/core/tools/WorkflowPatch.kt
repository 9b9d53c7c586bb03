/*
 * Patches a workflow by handing the AITool to StandardWorkflowTools.patchWorkflow and returning
 * its ToolResult as is.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardWorkflowTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

internal suspend fun patchWorkflowTool(tools: StandardWorkflowTools, tool: AITool): ToolResult =
  tools.patchWorkflow(tool)
