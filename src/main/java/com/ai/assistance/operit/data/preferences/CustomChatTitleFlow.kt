package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that maps Preferences to the custom chat title
 */
class CustomChatTitleFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Cold: each collect starts a fresh upstream collection and emits once per Preferences
        // update.
        upstream.collect(CustomChatTitleCollector(collector))
    }
}
