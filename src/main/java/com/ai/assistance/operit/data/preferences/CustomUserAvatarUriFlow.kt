package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Flows that map the preferences to a single preference value
class CustomUserAvatarUriFlow(private val sourceFlow: Flow<Preferences>) : Flow<String?> {
    /**
     * Each collect starts a new collection of the source, so every Preferences snapshot yields one
     * value.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        sourceFlow.collect(CustomUserAvatarUriFlowCollector(collector))
    }
}
