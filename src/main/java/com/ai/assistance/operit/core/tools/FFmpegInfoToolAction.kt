/*
 * Adapts the FFmpeg info tool to a plain function type by forwarding each AITool unchanged.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.ToolGetter
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

// FFmpeg 工具
internal object FFmpegInfoToolAction : (AITool) -> ToolResult {
    /**
     * The executor is fetched from ToolGetter on every call rather than held.
     */
    override fun invoke(tool: AITool): ToolResult = ToolGetter.getFFmpegInfoToolExecutor().invoke(tool)

}
