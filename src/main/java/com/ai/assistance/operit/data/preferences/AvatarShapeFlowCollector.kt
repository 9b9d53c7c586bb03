/*
 * Emits one String for each Preferences snapshot: the KEY_AVATAR_SHAPE value, or "circle" when
 * that key is unset, so downstream never receives null.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AvatarShapeFlowCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferencesManager.KEY_AVATAR_SHAPE] ?: "circle")
    }
}
