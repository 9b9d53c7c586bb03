/*
 * Marks the given TTS profile as current by writing its id into the preferences being edited.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class SpeechServiceProfilesPreferencesSelectTtsProfile(
    private val profile: SpeechServiceProfilesPreferences.TtsProfile
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        // No existence check is made here, unlike the delete operation.
        preferences[SpeechServiceProfilesPreferences.CURRENT_TTS_PROFILE_ID] = profile.id
    }
}
