/*
 * Tool filter predicate returning false for every AITool, excluding all.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.data.model.AITool

internal object RejectAllToolFilter : (AITool) -> Boolean {
    override fun invoke(it: AITool): Boolean = false
}
