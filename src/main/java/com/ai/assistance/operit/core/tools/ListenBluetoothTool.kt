/*
 * Forwards the AITool as given to StandardSystemOperationTools.listenBluetooth, suspending until
 * that call completes, and returns its ToolResult unchanged.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

internal suspend fun listenBluetoothTool(tools: StandardSystemOperationTools, tool: AITool): ToolResult = tools.listenBluetooth(tool)
