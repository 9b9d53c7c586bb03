/*
 * Hands a workflow-deletion tool call to the workflow tools and passes back its result unchanged.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardWorkflowTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/**
 * Adds no checks or error handling, so any failure comes from deleteWorkflow.
 */
suspend fun runDeleteWorkflow(workflowTools: StandardWorkflowTools, tool: AITool): ToolResult =
    workflowTools.deleteWorkflow(tool)
