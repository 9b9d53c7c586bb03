/*
 * Runs a send-broadcast tool by passing the AITool to the given executor and returning its
 * ToolResult unchanged.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSendBroadcastToolExecutor
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/**
 * Suspends until the executor's invoke call finishes.
 */
internal suspend fun runSendBroadcastTool(
  executor: StandardSendBroadcastToolExecutor,
  tool: AITool
): ToolResult = executor.invoke(tool)
