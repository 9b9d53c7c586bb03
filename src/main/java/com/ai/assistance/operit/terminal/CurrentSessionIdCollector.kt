/*
 * Forwards each terminal state's currentSessionId to the downstream collector, one emission per
 * state, passing null through unchanged.
 */
package com.ai.assistance.operit.terminal

import com.ai.assistance.operit.terminal.data.TerminalState

import kotlinx.coroutines.flow.FlowCollector

internal class CurrentSessionIdCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<TerminalState> {
    override suspend fun emit(value: TerminalState) {
        collector.emit(value.currentSessionId)
    }
}
