/*
 * Wraps a downstream collector and passes on only events whose session id and command id both
 * match the given pair.
 */
package com.ai.assistance.operit.terminal.ui

import com.ai.assistance.operit.terminal.CommandExecutionEvent
import kotlinx.coroutines.flow.FlowCollector

// Forwards only events that belong to the given session and command
class SessionCommandFilterCollector(
    private val collector: FlowCollector<CommandExecutionEvent>,
    private val sessionId: String,
    private val commandId: String
) : FlowCollector<CommandExecutionEvent> {
    override suspend fun emit(value: CommandExecutionEvent) {
        // Events that fail either check are silently dropped.
        if (value.sessionId == sessionId && value.commandId == commandId) {
            collector.emit(value)
        }
    }
}
