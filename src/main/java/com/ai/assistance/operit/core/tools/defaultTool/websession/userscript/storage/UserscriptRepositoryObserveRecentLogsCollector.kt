/*
 * Converts each emitted list of stored log entities into log items, one per entity and in the same
 * order. It then passes the converted list on to the wrapped collector.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.storage

import com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.UserscriptLogItem

import kotlinx.coroutines.flow.FlowCollector

internal class UserscriptRepositoryObserveRecentLogsCollector(
    private val collector: FlowCollector<List<UserscriptLogItem>>
) : FlowCollector<List<UserscriptLogEntity>> {
    override suspend fun emit(value: List<UserscriptLogEntity>) {
        collector.emit(
            value.map { entity ->
                UserscriptLogItem(
                    entity.id,
                    entity.userscriptId,
                    entity.level,
                    entity.message,
                    entity.pageUrl,
                    entity.createdAt
                )
            }
        )
    }
}
