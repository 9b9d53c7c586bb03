/*
 * Forwards the CHAT_HEADER_HISTORY_ICON_COLOR value from each preferences snapshot. Unlike the
 * boolean and string collectors, it passes an unset key on as null.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

class ChatHeaderHistoryIconColorCollector(private val downstream: kotlinx.coroutines.flow.FlowCollector<Int?>) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[UserPreferencesManager.CHAT_HEADER_HISTORY_ICON_COLOR])
    }
}
