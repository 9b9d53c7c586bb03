package com.ai.assistance.operit.ui.features.toolbox.screens.tooltester

import com.ai.assistance.operit.data.model.ToolResult

/** 测试结果 */
data class ToolTestResult(val status: TestStatus, val result: ToolResult?)
