/*
 * Calls writeBleCharacteristic on the supplied StandardSystemOperationTools with the same AITool
 * and returns its ToolResult; callers need a coroutine context.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun writeBleCharacteristicTool(
    tools: StandardSystemOperationTools,
    tool: AITool
): ToolResult = tools.writeBleCharacteristic(tool)
