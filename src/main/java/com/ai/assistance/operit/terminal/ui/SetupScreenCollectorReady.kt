package com.ai.assistance.operit.terminal.ui

import com.ai.assistance.operit.terminal.CommandExecutionEvent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.FlowCollector

// Signals that the collector has started listening for events
internal suspend fun FlowCollector<CommandExecutionEvent>.signalCollectorReady(
    collectorReady: CompletableDeferred<Unit>
) {
    // Completing an already completed deferred does nothing, so later calls have no effect.
    collectorReady.complete(Unit)
}
