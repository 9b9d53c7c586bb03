/*
 * Runs one long-press request: the stored tool goes to executeUiToolWithVisibility with a lambda
 * that forwards its argument to StandardUITools.longPress.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardUITools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

import kotlinx.coroutines.CoroutineScope

class LongPressAction(
    private val tool: AITool,
    private val uiTools: StandardUITools
) {
    /**
     * Returns whatever executeUiToolWithVisibility yields.
     */
    suspend operator fun invoke(scope: CoroutineScope): ToolResult {
        return executeUiToolWithVisibility(tool) { uiTools.longPress(it) }
    }
}
