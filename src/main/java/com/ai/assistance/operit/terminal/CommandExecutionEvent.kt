package com.ai.assistance.operit.terminal

/** 命令输出事件：一段输出，或（isCompleted）命令结束时的最后一段 */
data class CommandExecutionEvent(
    val sessionId: String,
    val commandId: String,
    val outputChunk: String,
    val isCompleted: Boolean = false,
    val exitCode: Int? = null
)
