package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/** Result of creating (or reusing by name) a terminal session for the AI. */
@Serializable
data class TerminalSessionCreationResultData(
    val sessionId: String,
    val sessionName: String,
    val isNewSession: Boolean
) : ToolResultData() {
    override fun toString(): String =
        (if (isNewSession) "Created terminal session" else "Reusing terminal session") +
            " '$sessionName' (id: $sessionId)"
}
