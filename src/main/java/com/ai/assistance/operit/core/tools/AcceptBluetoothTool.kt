/*
 * Forwards an AITool request unchanged to StandardSystemOperationTools.acceptBluetooth, suspends
 * until it finishes, and returns its ToolResult as is.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

internal suspend fun acceptBluetoothTool(tools: StandardSystemOperationTools, tool: AITool): ToolResult = tools.acceptBluetooth(tool)
