/*
 * Forwards each log state downstream as a list of its first limit logs, kept in the order the
 * state holds them.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.storage

import kotlinx.coroutines.flow.FlowCollector

class RecentLogsFlowCollector(
    private val collector: FlowCollector<List<UserscriptLogEntity>>,
    private val limit: Int
) : FlowCollector<UserscriptJsonStore.LogState> {
    override suspend fun emit(value: UserscriptJsonStore.LogState) {
        // take throws on a negative count, so the limit is clamped first; for example, a limit of
        // -3 emits an empty list.
        collector.emit(value.logs.take(limit.coerceAtLeast(0)))
    }
}
