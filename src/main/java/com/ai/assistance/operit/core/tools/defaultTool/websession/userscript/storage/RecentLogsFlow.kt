/*
 * Maps each log state from the source flow into a list holding only its first limit logs.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.storage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecentLogsFlow(
    private val source: Flow<UserscriptJsonStore.LogState>,
    private val limit: Int
) : Flow<List<UserscriptLogEntity>> {
    override suspend fun collect(collector: FlowCollector<List<UserscriptLogEntity>>) {
        // Each collect call collects the source again, through a new wrapper around this
        // collector.
        source.collect(RecentLogsFlowCollector(collector, limit))
    }
}
