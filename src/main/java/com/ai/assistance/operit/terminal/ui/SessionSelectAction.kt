/*
 * Binds one session to a click callback, so each call passes that session's id to the selection
 * handler.
 */
package com.ai.assistance.operit.terminal.ui

import com.ai.assistance.operit.terminal.data.TerminalSessionData

internal class SessionSelectAction(
    private val onSessionClick: (String) -> Unit,
    private val session: TerminalSessionData,
) : () -> Unit {
    override fun invoke() {
        onSessionClick(session.id)
    }
}
