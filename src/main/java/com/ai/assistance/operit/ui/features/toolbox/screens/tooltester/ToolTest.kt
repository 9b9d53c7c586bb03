package com.ai.assistance.operit.ui.features.toolbox.screens.tooltester

import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolParameter

/** 测试工具定义 */
data class ToolTest(
    val id: String,
    val name: String,
    val description: String,
    val parameters: List<ToolParameter>
) {
    /** The call this test makes: the tool named by [id] with the test's parameters. */
    val tool: AITool get() = AITool(id, parameters)
}
