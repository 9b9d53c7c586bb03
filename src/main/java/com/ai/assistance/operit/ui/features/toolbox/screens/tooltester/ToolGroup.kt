package com.ai.assistance.operit.ui.features.toolbox.screens.tooltester

/** 工具组定义 */
data class ToolGroup(
    val name: String,
    val sequential: Boolean,
    val isManual: Boolean,
    val tests: List<ToolTest>
)
