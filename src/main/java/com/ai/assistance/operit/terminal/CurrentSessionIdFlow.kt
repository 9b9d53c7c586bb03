/*
 * Turns the terminal state flow into a flow of current session ids; each collect call collects
 * upstream again through a fresh CurrentSessionIdCollector.
 */
package com.ai.assistance.operit.terminal

import com.ai.assistance.operit.terminal.data.TerminalState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CurrentSessionIdFlow(private val upstream: Flow<TerminalState>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(CurrentSessionIdCollector(collector))
    }
}
