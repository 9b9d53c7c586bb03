/*
 * Rejects every AITool: invoking it returns false for any tool passed.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.data.model.AITool

object AlwaysFalseToolFilterB : (AITool) -> Boolean {
    override fun invoke(tool: AITool): Boolean = false
}
