/*
 * Reads the forced app bar content color switch from each preferences snapshot and emits it,
 * defaulting to false when the key is unset.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ForceAppBarContentColorEnabledFlowCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val preferences = value as Preferences
        collector.emit(preferences[UserPreferencesManager.FORCE_APP_BAR_CONTENT_COLOR_ENABLED] ?: false)
    }
}
