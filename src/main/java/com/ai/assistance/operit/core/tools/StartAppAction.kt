/*
 * Binds one AITool to the system operation tools, so that invoking this action later starts the
 * app it names.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import kotlinx.coroutines.CoroutineScope

/**
 * 启动应用程序操作
 * 封装系统操作工具的启动应用功能
 */
internal class StartAppAction(
    private val systemOperationTools: StandardSystemOperationTools, private val tool: AITool
) {
    /**
     * The stored tool is passed on unchanged, and the ToolResult or any exception comes straight
     * from startApp.
     */
    suspend operator fun invoke(scope: CoroutineScope): ToolResult {
        return systemOperationTools.startApp(tool)
    }
}
