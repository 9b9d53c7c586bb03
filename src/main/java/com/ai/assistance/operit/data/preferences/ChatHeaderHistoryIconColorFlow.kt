/*
 * Adapts a preferences flow into a nullable Int flow. Every collect call wraps the caller's
 * collector, so each snapshot yields exactly one color value or null.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

class ChatHeaderHistoryIconColorFlow(private val source: kotlinx.coroutines.flow.Flow<Preferences>) : kotlinx.coroutines.flow.Flow<Int?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Int?>) {
        source.collect(
            ChatHeaderHistoryIconColorCollector(collector)
        )
    }
}
