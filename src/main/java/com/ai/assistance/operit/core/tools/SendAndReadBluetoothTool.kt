/*
 * Passes the AITool to sendAndReadBluetooth on the supplied StandardSystemOperationTools and
 * returns that ToolResult; no checks or conversion happen here.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun sendAndReadBluetoothTool(
    tools: StandardSystemOperationTools,
    tool: AITool
): ToolResult = tools.sendAndReadBluetooth(tool)
