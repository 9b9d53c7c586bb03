package com.ai.assistance.operit.ui.features.toolbox.screens.tooltester

import com.ai.assistance.operit.data.model.ToolResult

/** 测试结果 */
data class ToolTestResult(
    val status: TestStatus,
    val result: ToolResult?,
    val message: String = "",
    val executionTime: Long = 0L
) {
    /** A finished test: [status] true is a success. */
    constructor(status: Boolean, message: String, executionTime: Long) :
        this(if (status) TestStatus.SUCCESS else TestStatus.FAILED, null, message, executionTime)
}
