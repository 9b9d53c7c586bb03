package com.ai.assistance.operit.terminal.ui

import com.ai.assistance.operit.terminal.CommandExecutionEvent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.FlowCollector

// Gathers output chunks and completes the deferred with the whole output once the command ends
internal class CommandOutputCollector(
    private val output: StringBuilder,
    private val deferred: CompletableDeferred<String>
) : FlowCollector<CommandExecutionEvent> {
    override suspend fun emit(value: CommandExecutionEvent) {
        // The chunk is appended before the completion check, so the final event's output is
        // included.
        output.append(value.outputChunk)
        // Only the first completed event sets the result; chunks arriving afterwards are appended
        // but never returned.
        if (value.isCompleted && !deferred.isCompleted) {
            deferred.complete(output.toString())
        }
    }
}
