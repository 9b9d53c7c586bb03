/*
 * Runs one click-element request: the stored tool goes to executeUiToolWithVisibility with a
 * lambda that forwards its argument to StandardUITools.clickElement.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardUITools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

import kotlinx.coroutines.CoroutineScope

class ClickElementAction(
    private val tool: AITool,
    private val uiTools: StandardUITools
) {
    /**
     * Suspend operator, so callers invoke the instance like a function.
     */
    suspend operator fun invoke(scope: CoroutineScope): ToolResult {
        return executeUiToolWithVisibility(tool) { uiTools.clickElement(it) }
    }
}
