/*
 * Exposes the terminal state flow as a flow of session lists; each collect call collects upstream
 * again through a fresh SessionListCollector wrapping the caller's collector.
 */
package com.ai.assistance.operit.terminal

import com.ai.assistance.operit.terminal.data.TerminalSessionData
import com.ai.assistance.operit.terminal.data.TerminalState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SessionListFlow(private val upstream: Flow<TerminalState>) : Flow<List<TerminalSessionData>> {
    override suspend fun collect(collector: FlowCollector<List<TerminalSessionData>>) {
        upstream.collect(SessionListCollector(collector))
    }
}
