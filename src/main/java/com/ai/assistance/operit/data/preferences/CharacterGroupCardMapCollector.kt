/*
 * Turns each preferences snapshot into the group card stored under one id, decoding its JSON
 * through the manager and passing the result downstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.ai.assistance.operit.data.model.CharacterGroupCard
import kotlinx.coroutines.flow.FlowCollector

internal class CharacterGroupCardMapCollector(
    private val downstream: FlowCollector<CharacterGroupCard?>,
    private val manager: CharacterGroupCardManager,
    private val id: String
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val jsonString = value[manager.groupDataKey(id)]
        // A missing key emits null without calling decodeGroup.
        downstream.emit(jsonString?.let { manager.decodeGroup(it) })
    }
}
