/*
 * Adapts a Preferences flow into a Boolean flow of the status tags flag by routing snapshots
 * through ShowStatusTagsCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Internal flow implementation for status tags preference */
internal class ShowStatusTagsFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Emits once per upstream snapshot, including snapshots where only unrelated keys changed.
        flow.collect(ShowStatusTagsCollector(collector))
    }
}
