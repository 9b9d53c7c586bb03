/*
 * Binds one session to a close callback, so each call with no arguments passes that session's id
 * onward.
 */
package com.ai.assistance.operit.terminal.ui

import com.ai.assistance.operit.terminal.data.TerminalSessionData

internal class SessionCloseAction(
    private val onCloseSession: (String) -> Unit,
    private val session: TerminalSessionData,
) : () -> Unit {
    override fun invoke() {
        onCloseSession(session.id)
    }
}
