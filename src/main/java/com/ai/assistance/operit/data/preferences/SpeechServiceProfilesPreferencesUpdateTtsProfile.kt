/*
 * Swaps one TTS profile in the JSON-encoded list held under TTS_PROFILES during a DataStore edit,
 * keeping the stored createdAt and reporting through the BooleanRef whether the edited profile is
 * the current TTS one.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.jvm.internal.Ref
import kotlinx.serialization.encodeToString

internal class SpeechServiceProfilesPreferencesUpdateTtsProfile(
        private val normalized: SpeechServiceProfilesPreferences.TtsProfile,
        private val profiles: SpeechServiceProfilesPreferences,
        private val active: Ref.BooleanRef
) : suspend (MutablePreferences) -> Unit {
        override suspend fun invoke(preferences: MutablePreferences) {
                val existing =
                        SpeechServiceProfilesPreferences.decodeTtsProfiles(
                                preferences[SpeechServiceProfilesPreferences.TTS_PROFILES]
                        )
                // error() throws IllegalStateException when no stored profile has this id, so the
                // edit fails without writing.
                val current =
                        existing.firstOrNull { it.id == normalized.id }
                                ?: error("TTS profile does not exist: ${normalized.id}")
                // Any createdAt in normalized is discarded in favor of the stored value.
                val persisted = normalized.copy(createdAt = current.createdAt)
                preferences[SpeechServiceProfilesPreferences.TTS_PROFILES] =
                        profiles.json.encodeToString(
                                existing.map { profile ->
                                        if (profile.id == persisted.id) persisted else profile
                                }
                        )
                // Checked after the write; false when CURRENT_TTS_PROFILE_ID is unset.
                active.element =
                        preferences[SpeechServiceProfilesPreferences.CURRENT_TTS_PROFILE_ID] ==
                                persisted.id
        }
}
