/*
 * Forwards one Boolean per preference snapshot, the start-with-new-chat flag or false when unset,
 * without filtering out unchanged values.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class StartWithNewChatFlowCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[DisplayPreferencesManager.KEY_START_WITH_NEW_CHAT] ?: false)
    }
}
