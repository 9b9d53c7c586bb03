package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Emits the active profile ID, falling back to "default" when none is stored */
class ActiveProfileIdFlowCollector<T>(
        private val collector: FlowCollector<String>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // T is unchecked here; anything but Preferences throws ClassCastException.
        val preferences = value as Preferences
        // An absent key yields "default", so downstream never sees null.
        val activeProfileId = preferences[UserPreferencesManager.ACTIVE_PROFILE_ID] ?: "default"
        collector.emit(activeProfileId)
    }
}
