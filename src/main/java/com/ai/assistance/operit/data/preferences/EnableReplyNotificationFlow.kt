/*
 * Exposes a Boolean flow by collecting the upstream Preferences flow through an
 * EnableReplyNotificationCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EnableReplyNotificationFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    /**
     * Each collect call wraps its own collector and starts a fresh upstream collection, so
     * separate collectors share no state.
     */
    override suspend fun collect(
        collector: FlowCollector<Boolean>,
    ) = upstream.collect(EnableReplyNotificationCollector(collector))
}
