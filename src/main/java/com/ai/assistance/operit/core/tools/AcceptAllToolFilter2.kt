/*
 * A second tool filter predicate that also returns true for every AITool.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.data.model.AITool

internal object AcceptAllToolFilter2 : (AITool) -> Boolean {
    override fun invoke(it: AITool): Boolean = true
}
