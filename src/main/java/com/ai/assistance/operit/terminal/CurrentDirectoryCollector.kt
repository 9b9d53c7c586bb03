/*
 * Maps each terminal state to the current session's directory and passes it downstream, emitting
 * "$ " when no current session is set.
 */
package com.ai.assistance.operit.terminal

import com.ai.assistance.operit.terminal.data.TerminalState

import kotlinx.coroutines.flow.FlowCollector

internal class CurrentDirectoryCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<TerminalState> {
    override suspend fun emit(value: TerminalState) {
        val session = value.currentSession
        collector.emit(session?.currentDirectory ?: "$ ")
    }
}
