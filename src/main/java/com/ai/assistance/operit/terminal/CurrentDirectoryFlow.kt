/*
 * Turns the terminal state flow into a flow of directory strings; each collect call wraps the
 * caller's collector in a CurrentDirectoryCollector.
 */
package com.ai.assistance.operit.terminal

import com.ai.assistance.operit.terminal.data.TerminalState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CurrentDirectoryFlow(private val upstream: Flow<TerminalState>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(CurrentDirectoryCollector(collector))
    }
}
