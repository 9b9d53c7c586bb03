/*
 * Status of a tool test: passed, failed, or still running.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.tooltester

/** 测试状态 */
enum class TestStatus {
    SUCCESS, FAILED, RUNNING
}
