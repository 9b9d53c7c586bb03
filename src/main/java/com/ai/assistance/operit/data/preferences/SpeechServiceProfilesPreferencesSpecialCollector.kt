package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Emits the current STT profile id, or an empty string when none is set.
class SpeechServiceProfilesPreferencesSpecialCollector(
        private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
                // Emits on every snapshot, even when the id has not changed; nothing here filters
                // out repeats.
                collector.emit(value[SpeechServiceProfilesPreferences.CURRENT_STT_PROFILE_ID] ?: "")
        }
}
