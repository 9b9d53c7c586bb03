/*
 * Binds one AITool to the system operation tools, so that invoking this action later runs the
 * Bluetooth permission request.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import kotlinx.coroutines.CoroutineScope

internal class RequestBluetoothPermissionAction(
    private val systemOperationTools: StandardSystemOperationTools, private val tool: AITool
) {
    /**
     * The stored tool is passed on unchanged, and the ToolResult or any exception comes straight
     * from requestBluetoothPermission.
     */
    suspend operator fun invoke(scope: CoroutineScope): ToolResult {
        return systemOperationTools.requestBluetoothPermission(tool)
    }
}
