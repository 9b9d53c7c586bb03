package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** A flow that provides token usage statistics for all providers. */
class ApiPreferencesTokenUsageFlow(
    private val flow: Flow<Preferences>
) : Flow<Map<String, Triple<Int, Int, Int>>> {
    /**
     * Each value is (input, output, cachedInput), keyed by the decoded config id, rebuilt per
     * snapshot.
     */
    override suspend fun collect(collector: FlowCollector<Map<String, Triple<Int, Int, Int>>>) {
        flow.collect(ApiPreferencesTokenUsageCollector(collector))
    }
}
