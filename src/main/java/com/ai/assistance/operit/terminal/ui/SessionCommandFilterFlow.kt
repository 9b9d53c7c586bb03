/*
 * Builds a cold flow over the source that, on each collect, sends every source event through a
 * SessionCommandFilterCollector, so the caller sees only one session's command events.
 */
package com.ai.assistance.operit.terminal.ui

import com.ai.assistance.operit.terminal.CommandExecutionEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Flow of the source's events limited to one session and command
class SessionCommandFilterFlow(
    private val source: Flow<CommandExecutionEvent>,
    private val sessionId: String,
    private val commandId: String
) : Flow<CommandExecutionEvent> {
    override suspend fun collect(collector: FlowCollector<CommandExecutionEvent>) {
        // Collection suspends until the source flow ends.
        source.collect(
            SessionCommandFilterCollector(
                collector = collector,
                sessionId = sessionId,
                commandId = commandId
            )
        )
    }
}
