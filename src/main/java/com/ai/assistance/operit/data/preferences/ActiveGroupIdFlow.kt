package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps stored preferences to the active group id; blank ids become null.
internal class ActiveGroupIdFlow(
    private val upstream: Flow<Preferences>
) : Flow<String?> {
    /**
     * Each collection wraps the given collector afresh, so collectors share no state.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(ActiveGroupIdCollector(collector))
    }
}
