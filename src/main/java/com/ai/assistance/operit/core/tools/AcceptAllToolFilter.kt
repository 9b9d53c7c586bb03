/*
 * Tool filter predicate returning true for every AITool, excluding none.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.data.model.AITool

internal object AcceptAllToolFilter : (AITool) -> Boolean {
    override fun invoke(it: AITool): Boolean = true
}
