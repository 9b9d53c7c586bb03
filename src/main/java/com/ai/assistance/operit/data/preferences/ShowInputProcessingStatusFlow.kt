package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that maps Preferences to the show input processing status flag
 */
class ShowInputProcessingStatusFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Emits one Boolean per upstream Preferences value, so edits to unrelated keys also
        // re-emit.
        upstream.collect(ShowInputProcessingStatusCollector(collector))
    }
}
