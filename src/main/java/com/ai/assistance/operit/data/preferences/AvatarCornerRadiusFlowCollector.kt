/*
 * Turns each Preferences snapshot into one Float emission, reading KEY_AVATAR_CORNER_RADIUS and
 * falling back to 8.0f when that key has no value.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AvatarCornerRadiusFlowCollector(private val collector: FlowCollector<Float>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferencesManager.KEY_AVATAR_CORNER_RADIUS] ?: 8.0f)
    }
}
