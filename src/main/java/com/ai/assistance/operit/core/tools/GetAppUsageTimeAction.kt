/*
 * Binds one AITool to the system operation tools, so that invoking this action later runs the app
 * usage time lookup for it.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import kotlinx.coroutines.CoroutineScope

/**
 * 获取应用使用时间操作
 * 封装系统操作工具的获取应用使用时间功能
 */
internal class GetAppUsageTimeAction(
    private val systemOperationTools: StandardSystemOperationTools, private val tool: AITool
) {
    /**
     * The stored tool is passed on unchanged, and the ToolResult or any exception comes straight
     * from getAppUsageTime.
     */
    suspend operator fun invoke(scope: CoroutineScope): ToolResult {
        return systemOperationTools.getAppUsageTime(tool)
    }
}
