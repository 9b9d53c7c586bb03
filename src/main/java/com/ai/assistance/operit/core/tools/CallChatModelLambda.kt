/*
 * Binds a StandardChatManagerTool to one AITool, so each call of this object suspends on
 * callChatModel for that tool and returns its ToolResult unchanged.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardChatManagerTool
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

class CallChatModelLambda(private val chatManagerTool: StandardChatManagerTool, private val tool: AITool) {
    suspend operator fun invoke(): ToolResult {
        return chatManagerTool.callChatModel(tool)
    }
}
