/*
 * Suspend block that, when run in a coroutine scope, emits its one stored command execution event
 * into the manager's event flow.
 */
package com.ai.assistance.operit.terminal

import kotlinx.coroutines.CoroutineScope

internal class CommandExecutionEventEmitter(
    private val manager: TerminalManager,
    private val event: CommandExecutionEvent
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        manager._commandExecutionEvents.emit(event)
    }
}
