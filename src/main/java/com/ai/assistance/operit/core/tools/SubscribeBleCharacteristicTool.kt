/*
 * Delegates the characteristic subscription straight to
 * StandardSystemOperationTools.subscribeBleCharacteristic and returns its ToolResult unchanged,
 * with no visibility wrapper.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun subscribeBleCharacteristicTool(tools: StandardSystemOperationTools, tool: AITool): ToolResult = tools.subscribeBleCharacteristic(tool)
