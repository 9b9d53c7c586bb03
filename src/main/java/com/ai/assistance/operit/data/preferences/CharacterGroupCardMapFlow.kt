package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.ai.assistance.operit.data.model.CharacterGroupCard
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps stored preferences to the decoded group card with the given id, or null if absent.
internal class CharacterGroupCardMapFlow(
    private val upstream: Flow<Preferences>,
    private val manager: CharacterGroupCardManager,
    private val id: String
) : Flow<CharacterGroupCard?> {
    /**
     * Each collection starts its own upstream collection, wrapping the given collector in a fresh
     * mapping collector.
     */
    override suspend fun collect(collector: FlowCollector<CharacterGroupCard?>) {
        upstream.collect(CharacterGroupCardMapCollector(collector, manager, id))
    }
}
