/*
 * Binds one AITool to the system operation tools, so that invoking this action later lists
 * installed apps for it.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import kotlinx.coroutines.CoroutineScope

/**
 * 列出已安装的应用程序操作
 * 封装系统操作工具的列表应用功能
 */
internal class ListInstalledAppsAction(
    private val systemOperationTools: StandardSystemOperationTools, private val tool: AITool
) {
    /**
     * The stored tool is passed on unchanged, and the ToolResult or any exception comes straight
     * from listInstalledApps.
     */
    suspend operator fun invoke(scope: CoroutineScope): ToolResult {
        return systemOperationTools.listInstalledApps(tool)
    }
}
