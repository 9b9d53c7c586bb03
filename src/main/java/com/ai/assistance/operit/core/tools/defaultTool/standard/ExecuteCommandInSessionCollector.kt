/*
 * Routes each command event into mutable holders shared with the caller. Non-empty chunks that
 * arrive before completion are appended in arrival order, while the completion event's chunk is
 * stored on its own, even when it is empty.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import com.ai.assistance.operit.terminal.CommandExecutionEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/** Collects command output chunks and records completion state. */
internal class ExecuteCommandInSessionCollector(
    private val completionOutput: Ref.ObjectRef<String>,
    private val events: MutableList<String>,
    private val exitCode: Ref.IntRef,
    private val hasCompleted: Ref.BooleanRef
) : FlowCollector<CommandExecutionEvent> {

    override suspend fun emit(value: CommandExecutionEvent) {
        if (value.isCompleted) {
            completionOutput.element = value.outputChunk
        } else if (value.outputChunk.isNotEmpty()) {
            events.add(value.outputChunk)
        }
        if (value.isCompleted) {
            // Every completion event sets the exit code to 0, because this method reads no status
            // from the event.
            exitCode.element = 0
            hasCompleted.element = true
        }
    }
}
