/*
 * Maps a Preferences flow to a nullable String flow, where each collection starts a fresh
 * collection of the source wrapped in CustomAiAvatarUriFlowCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CustomAiAvatarUriFlow(private val sourceFlow: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        sourceFlow.collect(CustomAiAvatarUriFlowCollector(collector))
    }
}
