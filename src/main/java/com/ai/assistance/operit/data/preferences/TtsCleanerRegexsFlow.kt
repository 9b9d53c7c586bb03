/*
 * Exposes the cleaner regex list as a flow by collecting the source Preferences through a
 * TtsCleanerRegexsCollector, which emits one list per snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TtsCleanerRegexsFlow(
    private val sourceFlow: Flow<Preferences>
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        sourceFlow.collect(TtsCleanerRegexsCollector(collector))
    }
}
