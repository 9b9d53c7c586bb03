/*
 * Exposes a flow of stored log entity lists as a flow of log items. Each collection subscribes to
 * the wrapped flow through the log collector adapter, which converts lists as they arrive.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.storage

import com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.UserscriptLogItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UserscriptRepositoryObserveRecentLogsFlow(
    private val flow: Flow<List<UserscriptLogEntity>>
) : Flow<List<UserscriptLogItem>> {
    override suspend fun collect(collector: FlowCollector<List<UserscriptLogItem>>) {
        flow.collect(UserscriptRepositoryObserveRecentLogsCollector(collector))
    }
}
