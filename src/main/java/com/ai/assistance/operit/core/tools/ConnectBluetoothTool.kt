/*
 * Passes the AITool straight to StandardSystemOperationTools.connectBluetooth and returns its
 * ToolResult; nothing is checked here, so exceptions reach the caller.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

internal suspend fun connectBluetoothTool(tools: StandardSystemOperationTools, tool: AITool): ToolResult = tools.connectBluetooth(tool)
