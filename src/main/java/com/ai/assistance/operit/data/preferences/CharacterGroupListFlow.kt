package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps stored preferences to the list of group ids.
internal class CharacterGroupListFlow(
    private val upstream: Flow<Preferences>
) : Flow<List<String>> {
    /**
     * Emits once per upstream emission, with no deduplication of unchanged lists.
     */
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        upstream.collect(CharacterGroupListCollector(collector))
    }
}
