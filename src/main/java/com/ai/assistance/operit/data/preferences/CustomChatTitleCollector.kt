package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that extracts the custom chat title from Preferences
 */
class CustomChatTitleCollector(private val downstream: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // No default here, so an absent key emits null. Unchanged titles still re-emit on every
        // update.
        downstream.emit(value[UserPreferencesManager.KEY_CUSTOM_CHAT_TITLE])
    }
}
