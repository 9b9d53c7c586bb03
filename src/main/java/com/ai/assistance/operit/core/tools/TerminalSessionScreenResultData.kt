/*
 * Holds a serializable snapshot of a terminal session's screen, and its toString puts a header
 * with the session id and size above the raw screen content.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/**
 * Result data for terminal session screen snapshot
 */
@Serializable
data class TerminalSessionScreenResultData(
    val sessionId: String,
    val rows: Int,
    val cols: Int,
    val content: String
) : ToolResultData() {
    override fun toString(): String {
        return buildString {
            appendLine("Terminal Session Screen Snapshot:")
            appendLine("Session: $sessionId")
            // Columns come first, so 80 columns and 24 rows print as 80x24.
            appendLine("Size: ${cols}x$rows")
            appendLine()
            append(content)
        }
    }
}
