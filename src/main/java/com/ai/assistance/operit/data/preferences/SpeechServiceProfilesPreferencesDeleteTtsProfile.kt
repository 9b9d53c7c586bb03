/*
 * Removes one TTS profile from the JSON-encoded list inside a preferences edit, and refuses to
 * remove the selected profile or a missing one. The owner supplies the Json instance that
 * re-encodes the remaining list.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import kotlinx.serialization.builtins.ListSerializer

class SpeechServiceProfilesPreferencesDeleteTtsProfile(
    private val id: String,
    private val owner: SpeechServiceProfilesPreferences
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        val currentIdField = SpeechServiceProfilesPreferences.CURRENT_TTS_PROFILE_ID
        // This check comes before any decoding or writing, so a failure throws
        // IllegalStateException and this call changes nothing.
        check(preferences[currentIdField] != id) { "The active TTS profile cannot be deleted" }
        val ttsProfilesField = SpeechServiceProfilesPreferences.TTS_PROFILES
        val profiles = SpeechServiceProfilesPreferences.decodeTtsProfiles(preferences[ttsProfilesField])
        check(profiles.any { it.id == id }) { "TTS profile does not exist: $id" }
        // filterNot drops every entry with this id, so duplicate entries are removed together.
        val nextProfiles = profiles.filterNot { it.id == id }
        preferences[ttsProfilesField] = owner.json.encodeToString(
            ListSerializer(SpeechServiceProfilesPreferences.TtsProfile.serializer()),
            nextProfiles,
        )
    }
}
