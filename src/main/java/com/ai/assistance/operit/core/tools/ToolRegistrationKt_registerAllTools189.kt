/*
 * A stateless predicate object whose invoke ignores the given AITool and always returns true.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.data.model.AITool

object ToolRegistrationKt_registerAllTools189 :
    Function1<AITool, Boolean> {
    override fun invoke(it: AITool): Boolean {
        return true
    }
}
