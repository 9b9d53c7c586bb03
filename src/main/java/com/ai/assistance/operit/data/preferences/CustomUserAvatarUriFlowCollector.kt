/*
 * Passes KEY_CUSTOM_USER_AVATAR_URI from every Preferences snapshot straight through without a
 * default, so a missing value is emitted as null.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class CustomUserAvatarUriFlowCollector(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferencesManager.KEY_CUSTOM_USER_AVATAR_URI])
    }
}
