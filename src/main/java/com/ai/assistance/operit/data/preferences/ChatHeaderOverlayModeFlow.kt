/*
 * Exposes the overlay mode flag as a Boolean flow. Collecting it collects the source preferences
 * flow and emits one flag per snapshot, in order.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

class ChatHeaderOverlayModeFlow(private val source: kotlinx.coroutines.flow.Flow<Preferences>) : kotlinx.coroutines.flow.Flow<Boolean> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
        source.collect(ChatHeaderOverlayModeCollector(collector))
    }
}
