/*
 * Runs an intent tool by handing the AITool to the given executor and returning its ToolResult
 * unchanged.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardIntentToolExecutor
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/**
 * Suspends until the executor's invoke call finishes.
 */
internal suspend fun runIntentTool(
  executor: StandardIntentToolExecutor,
  tool: AITool
): ToolResult = executor.invoke(tool)
