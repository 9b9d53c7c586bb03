/*
 * Forwards each store state downstream as a sorted copy of its scripts, leaving the state's own
 * list in its original order.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.storage

import kotlinx.coroutines.flow.FlowCollector

class UserscriptsFlowCollector(
    private val collector: FlowCollector<List<UserscriptEntity>>
) : FlowCollector<UserscriptJsonStore.StoreState> {
    override suspend fun emit(value: UserscriptJsonStore.StoreState) {
        // Sorted by case-insensitive name, then by id
        collector.emit(
            value.scripts.sortedWith(
                UserscriptThenByComparator(UserscriptNameComparator())
            )
        )
    }
}
