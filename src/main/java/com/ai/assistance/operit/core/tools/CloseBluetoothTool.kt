/*
 * Passes the given AITool straight to closeBluetooth on the supplied StandardSystemOperationTools
 * and returns that call's ToolResult without change.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun closeBluetoothTool(
    tools: StandardSystemOperationTools,
    tool: AITool
): ToolResult = tools.closeBluetooth(tool)
