/*
 * Passes the AITool directly to StandardSystemOperationTools.sendBluetooth and returns its
 * ToolResult; parameters are neither read nor checked at this level.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

internal suspend fun sendBluetoothTool(tools: StandardSystemOperationTools, tool: AITool): ToolResult = tools.sendBluetooth(tool)
