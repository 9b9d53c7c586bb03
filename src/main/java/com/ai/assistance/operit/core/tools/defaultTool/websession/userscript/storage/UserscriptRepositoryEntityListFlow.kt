/*
 * Presents a flow of entity lists as a flow of list items without buffering. Collecting it
 * collects the wrapped flow through an adapter collector, so each upstream list is converted and
 * forwarded in the collecting coroutine.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.storage

import com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.UserscriptListItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UserscriptRepositoryEntityListFlow(
    private val flow: Flow<List<UserscriptEntity>>,
    private val repository: UserscriptRepository
) : Flow<List<UserscriptListItem>> {
    override suspend fun collect(collector: FlowCollector<List<UserscriptListItem>>) {
        flow.collect(
            UserscriptRepositoryEntityListCollector(
                collector = collector,
                repository = repository
            )
        )
    }
}
