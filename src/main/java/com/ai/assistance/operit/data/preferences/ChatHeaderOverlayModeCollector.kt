/*
 * Maps each preferences snapshot to the CHAT_HEADER_OVERLAY_MODE flag and sends it downstream,
 * using false when the key has never been set.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

class ChatHeaderOverlayModeCollector(private val downstream: kotlinx.coroutines.flow.FlowCollector<Boolean>) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[UserPreferencesManager.CHAT_HEADER_OVERLAY_MODE] ?: false)
    }
}
