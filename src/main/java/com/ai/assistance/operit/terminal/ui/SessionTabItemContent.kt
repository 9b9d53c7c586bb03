/*
 * Renders the session tab at one lazy-list index, marking it selected when its id equals
 * currentSessionId and attaching select and close callbacks.
 */
package com.ai.assistance.operit.terminal.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ai.assistance.operit.terminal.data.TerminalSessionData

internal class SessionTabItemContent(
    private val items: List<TerminalSessionData>,
    private val currentSessionId: String?,
    private val sessions: List<TerminalSessionData>,
    private val onSessionClick: (String) -> Unit,
    private val onCloseSession: (String) -> Unit,
) {
    @Composable
    operator fun invoke(it: LazyItemScope, index: Int) {
        // Throws if the index is outside items; the tab bar passes only indices below the size of
        // the same list.
        val session = items[index]
        SessionTab(
            session = session,
            isSelected = session.id == currentSessionId,
            onClick = SessionSelectAction(onSessionClick, session),
            // The last remaining session cannot be closed
            onClose = if (sessions.size > 1) {
                // For example, with two sessions each tab gets a close action, while a single
                // session gets null.
                SessionCloseAction(onCloseSession, session)
            } else null,
        )
    }
}
