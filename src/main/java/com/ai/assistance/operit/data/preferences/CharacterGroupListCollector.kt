/*
 * Turns each preferences snapshot into the list of stored group ids and passes it downstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class CharacterGroupListCollector(
    private val downstream: FlowCollector<List<String>>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent set emits an empty list rather than null.
        val groupIds = value[CharacterGroupCardManager.CHARACTER_GROUP_LIST] ?: emptySet<String>()
        downstream.emit(groupIds.toList())
    }
}
