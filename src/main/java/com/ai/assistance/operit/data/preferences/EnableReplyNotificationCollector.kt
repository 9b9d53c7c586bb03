/*
 * Maps each DataStore Preferences snapshot to the reply-notification flag and passes it to the
 * wrapped Boolean collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class EnableReplyNotificationCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    /**
     * A missing key emits true, so the flag reads as on until a value is stored.
     */
    override suspend fun emit(value: Preferences) = downstream.emit(
        value[DisplayPreferencesManager.KEY_ENABLE_REPLY_NOTIFICATION] ?: true
    )
}
