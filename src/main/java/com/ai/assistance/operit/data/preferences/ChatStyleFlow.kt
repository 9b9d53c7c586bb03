/*
 * Adapts a Preferences flow into a String flow of chat styles by routing snapshots through
 * ChatStyleCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Internal flow implementation for chat style */
internal class ChatStyleFlow(private val flow: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Upstream errors and cancellation propagate unchanged to the caller of collect.
        flow.collect(ChatStyleCollector(collector))
    }
}
