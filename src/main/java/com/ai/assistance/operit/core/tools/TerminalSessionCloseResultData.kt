/*
 * Reports the outcome of closing a terminal session, and its text for the AI is only the message.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/** Result of closing a terminal session. */
@Serializable
data class TerminalSessionCloseResultData(
    val sessionId: String,
    val success: Boolean,
    val message: String
) : ToolResultData() {
    override fun toString(): String = message
}
