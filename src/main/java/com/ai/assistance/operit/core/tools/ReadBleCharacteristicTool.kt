/*
 * Calls readBleCharacteristic on the supplied StandardSystemOperationTools with the unchanged
 * AITool and returns its ToolResult, suspending until that call completes.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun readBleCharacteristicTool(
    tools: StandardSystemOperationTools,
    tool: AITool
): ToolResult = tools.readBleCharacteristic(tool)
