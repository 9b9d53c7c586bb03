/*
 * Forwards KEY_CUSTOM_AI_AVATAR_URI from each Preferences snapshot with no default, so an unset
 * key reaches the downstream collector as null.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class CustomAiAvatarUriFlowCollector(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferencesManager.KEY_CUSTOM_AI_AVATAR_URI])
    }
}
