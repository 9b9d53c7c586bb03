/*
 * Delegates BLE notification reading straight to
 * StandardSystemOperationTools.readBleNotifications, with no visibility wrapper, unlike the UI
 * actions that go through executeUiToolWithVisibility.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun readBleNotificationsTool(tools: StandardSystemOperationTools, tool: AITool): ToolResult = tools.readBleNotifications(tool)
