/*
 * Collects every event from a command's output flow into the caller's shared holders through
 * ExecuteCommandInSessionCollector, and suspends until the flow ends, so those holders are final
 * only after it returns.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import com.ai.assistance.operit.terminal.CommandExecutionEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow

internal suspend fun executeCommandInSessionBlock(
    outputFlow: Flow<CommandExecutionEvent>,
    completionOutput: Ref.ObjectRef<String>,
    events: MutableList<String>,
    exitCode: Ref.IntRef,
    hasCompleted: Ref.BooleanRef
) {
    val collector =
        ExecuteCommandInSessionCollector(completionOutput, events, exitCode, hasCompleted)
    outputFlow.collect(collector)
}
