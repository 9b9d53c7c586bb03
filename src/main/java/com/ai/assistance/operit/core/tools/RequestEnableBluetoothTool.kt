/*
 * Sends the AITool untouched to StandardSystemOperationTools.requestEnableBluetooth and returns
 * whatever ToolResult it yields; any exception thrown there propagates to the caller.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

internal suspend fun requestEnableBluetoothTool(tools: StandardSystemOperationTools, tool: AITool): ToolResult = tools.requestEnableBluetooth(tool)
