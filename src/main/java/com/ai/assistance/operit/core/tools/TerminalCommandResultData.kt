package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/** Output of one command run in a terminal session; [timedOut] when it did not finish in time. */
@Serializable
data class TerminalCommandResultData(
    val sessionId: String,
    val command: String,
    val output: String,
    val exitCode: Int,
    val timedOut: Boolean = false
) : ToolResultData() {
    override fun toString(): String = buildString {
        appendLine("$ $command")
        append(output)
        if (timedOut) append("\n(command still running: timed out waiting for it)")
    }
}
