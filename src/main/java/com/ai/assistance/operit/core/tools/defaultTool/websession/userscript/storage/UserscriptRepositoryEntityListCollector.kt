/*
 * Adapts a downstream collector of list items so it can take entity lists. Each emitted list is
 * mapped element by element through the repository, keeping its order and size.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.storage

import com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.UserscriptListItem

import kotlinx.coroutines.flow.FlowCollector

internal class UserscriptRepositoryEntityListCollector(
    private val collector: FlowCollector<List<UserscriptListItem>>,
    private val repository: UserscriptRepository
) : FlowCollector<List<UserscriptEntity>> {
    override suspend fun emit(value: List<UserscriptEntity>) {
        collector.emit(value.map { repository.entityToListItem(it) })
    }
}
