/*
 * Binds a StandardChatManagerTool to one AITool, so each call of this object suspends on
 * updateChatTitle for that tool and returns the ToolResult it produces.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardChatManagerTool
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

class UpdateChatTitleLambda(private val chatManagerTool: StandardChatManagerTool, private val tool: AITool) {
    suspend operator fun invoke(): ToolResult {
        return chatManagerTool.updateChatTitle(tool)
    }
}
