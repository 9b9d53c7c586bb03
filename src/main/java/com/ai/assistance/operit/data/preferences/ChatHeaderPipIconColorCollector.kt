/*
 * Passes the CHAT_HEADER_PIP_ICON_COLOR value from each preferences snapshot downstream unchanged.
 * An unset color arrives as null rather than as a default.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

class ChatHeaderPipIconColorCollector(private val downstream: kotlinx.coroutines.flow.FlowCollector<Int?>) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[UserPreferencesManager.CHAT_HEADER_PIP_ICON_COLOR])
    }
}
