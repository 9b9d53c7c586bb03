/*
 * Suspend block that, when run in a coroutine scope, emits its one stored directory event into the
 * manager's directory change flow.
 */
package com.ai.assistance.operit.terminal

import kotlinx.coroutines.CoroutineScope

internal class SessionDirectoryEventEmitter(
    private val manager: TerminalManager,
    private val event: SessionDirectoryEvent
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        manager._directoryChangeEvents.emit(event)
    }
}
