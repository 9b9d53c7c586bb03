/*
 * Hands the AITool unchanged to StandardSystemOperationTools.getBluetoothState, suspends while it
 * runs, and returns the resulting ToolResult without altering it.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

internal suspend fun getBluetoothStateTool(tools: StandardSystemOperationTools, tool: AITool): ToolResult = tools.getBluetoothState(tool)
