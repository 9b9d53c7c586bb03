/*
 * Delegates the AITool to StandardSystemOperationTools.listBluetoothBondedDevices and returns its
 * ToolResult directly; no validation or error handling is added in between.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

internal suspend fun listBluetoothBondedDevicesTool(tools: StandardSystemOperationTools, tool: AITool): ToolResult = tools.listBluetoothBondedDevices(tool)
