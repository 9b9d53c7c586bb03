/*
 * Exposes an upstream Preferences flow as a flow of the current chat id, extracting the value from
 * each snapshot through a fresh mapping collector.
 */
package com.ai.assistance.operit.data.repository

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CurrentChatIdMapFlow(
    private val upstream: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(CurrentChatIdMapCollector(collector))
    }
}
