package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.storage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserscriptsFlow(
    private val source: Flow<UserscriptJsonStore.StoreState>
) : Flow<List<UserscriptEntity>> {
    /**
     * Every emitted store state is sorted again in full before reaching the collector.
     */
    override suspend fun collect(collector: FlowCollector<List<UserscriptEntity>>) {
        source.collect(UserscriptsFlowCollector(collector))
    }
}
