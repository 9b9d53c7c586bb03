/*
 * Forwards the session list of every terminal state to the downstream collector, one emission per
 * state, with no filtering or deduplication.
 */
package com.ai.assistance.operit.terminal

import com.ai.assistance.operit.terminal.data.TerminalSessionData
import com.ai.assistance.operit.terminal.data.TerminalState

import kotlinx.coroutines.flow.FlowCollector

internal class SessionListCollector(
    private val collector: FlowCollector<List<TerminalSessionData>>
) : FlowCollector<TerminalState> {
    override suspend fun emit(value: TerminalState) {
        collector.emit(value.sessions)
    }
}
