/*
 * Records the given STT profile's id as the current STT selection inside a preferences edit.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class SpeechServiceProfilesPreferencesSelectSttProfile(
    private val profile: SpeechServiceProfilesPreferences.SttProfile
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        val idField = SpeechServiceProfilesPreferences.CURRENT_STT_PROFILE_ID
        // The id is written without looking at the stored STT profile list.
        preferences[idField] = profile.id
    }
}
