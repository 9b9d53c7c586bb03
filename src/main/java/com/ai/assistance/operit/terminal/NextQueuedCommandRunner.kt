/*
 * Suspend block that, when run in a coroutine scope, asks the manager to process the next queued
 * command for its one session.
 */
package com.ai.assistance.operit.terminal

import kotlinx.coroutines.CoroutineScope

internal class NextQueuedCommandRunner(
    private val manager: TerminalManager,
    private val sessionId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        manager.processNextQueuedCommand(sessionId)
    }
}
