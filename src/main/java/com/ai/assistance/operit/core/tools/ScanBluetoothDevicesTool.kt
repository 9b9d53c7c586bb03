/*
 * Hands the AITool to StandardSystemOperationTools.scanBluetoothDevices unchanged, suspends while
 * it runs, and returns the ToolResult exactly as produced.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

internal suspend fun scanBluetoothDevicesTool(tools: StandardSystemOperationTools, tool: AITool): ToolResult = tools.scanBluetoothDevices(tool)
