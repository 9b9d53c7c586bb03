package com.ai.assistance.operit.ui.features.toolbox.screens.tooltester

import com.ai.assistance.operit.data.model.ToolParameter

/** 测试工具定义 */
data class ToolTest(
    val id: String,
    val name: String,
    val description: String,
    val parameters: List<ToolParameter>
)
