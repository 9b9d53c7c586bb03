/*
 * Predicate over terminal state that holds once the session with the new session's id reaches the
 * READY init state.
 */
package com.ai.assistance.operit.terminal

import com.ai.assistance.operit.terminal.data.SessionInitState
import com.ai.assistance.operit.terminal.data.TerminalSessionData
import com.ai.assistance.operit.terminal.data.TerminalState

internal class ReadySessionCheck(
    private val newSession: TerminalSessionData
) : suspend (TerminalState) -> Boolean {
    override suspend fun invoke(state: TerminalState): Boolean {
        // A missing session gives null from the safe call, which never equals READY, so the check
        // returns false.
        return state.sessions.firstOrNull { it.id == newSession.id }?.initState == SessionInitState.READY
    }
}
