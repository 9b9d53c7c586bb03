/*
 * Binds one AITool to the system operation tools, so that invoking this action later runs the
 * device location lookup for it.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import kotlinx.coroutines.CoroutineScope

/**
 * 获取设备位置操作
 * 封装系统操作工具的获取位置功能
 */
internal class GetDeviceLocationAction(
    private val systemOperationTools: StandardSystemOperationTools, private val tool: AITool
) {
    /**
     * The stored tool is passed on unchanged, and the ToolResult or any exception comes straight
     * from getDeviceLocation.
     */
    suspend operator fun invoke(scope: CoroutineScope): ToolResult {
        return systemOperationTools.getDeviceLocation(tool)
    }
}
