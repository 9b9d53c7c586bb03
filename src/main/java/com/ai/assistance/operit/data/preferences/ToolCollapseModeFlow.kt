/*
 * Adapts a Preferences flow into a ToolCollapseMode flow, with one mode emitted per upstream
 * snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ToolCollapseModeFlow(
    private val upstream: Flow<Preferences>,
) : Flow<ToolCollapseMode> {
    /**
     * Suspends until upstream completes, and exceptions thrown by upstream or the collector
     * propagate to the caller.
     */
    override suspend fun collect(
        collector: FlowCollector<ToolCollapseMode>,
    ) = upstream.collect(ToolCollapseModeCollector(collector))
}
