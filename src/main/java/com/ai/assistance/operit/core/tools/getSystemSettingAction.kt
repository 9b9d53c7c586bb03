/*
 * Passes the AITool straight to the given StandardSystemOperationTools' getSystemSetting and
 * returns that ToolResult as is; being suspend, it must run inside a coroutine.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

suspend fun getSystemSettingAction(
        systemOperationTools: StandardSystemOperationTools,
        tool: AITool
): ToolResult {
    return systemOperationTools.getSystemSetting(tool)
}
