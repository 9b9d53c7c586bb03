/*
 * Keeps named TTS and STT profiles as two JSON lists together with the id of the selected profile
 * of each kind. schemaMigration fits the factory parameter of versionedPreferencesDataStore; its
 * step 0 seeds a default profile of each kind and selects it. Creating a profile appends it inside
 * one edit. Updating, selecting and deleting are left to edit objects that receive this instance,
 * and deleteSttProfile checks its rules inline. Decoding is lenient everywhere, so a missing or
 * malformed list reads as empty.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.util.UUID
import kotlin.jvm.internal.Ref

/** Named TTS and STT service profiles with one selected of each ("speech_service_profiles", v1). */
class SpeechServiceProfilesPreferences(context: Context) {
    private val dataStore = context.applicationContext.speechServiceProfilesDataStore
    /**
     * Public so the edit objects, which receive this instance, can encode with the same settings.
     */
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /**
     * settingsJson holds service-specific settings as JSON text, defaulting to an empty object.
     */
    @Serializable
    data class TtsProfile(
        val id: String,
        val name: String,
        val serviceType: String = "",
        val settingsJson: String = "{}",
        val createdAt: Long = System.currentTimeMillis()
    )

    @Serializable
    data class SttProfile(
        val id: String,
        val name: String,
        val serviceType: String = "",
        val settingsJson: String = "{}",
        val createdAt: Long = System.currentTimeMillis()
    )

    companion object {
        val CURRENT_TTS_PROFILE_ID = stringPreferencesKey("current_tts_profile_id")
        val CURRENT_STT_PROFILE_ID = stringPreferencesKey("current_stt_profile_id")
        val TTS_PROFILES = stringPreferencesKey("tts_profiles")
        val STT_PROFILES = stringPreferencesKey("stt_profiles")

        /**
         * Kept in the companion so the static decoders and the migration can work without an
         * instance.
         */
        private val codec = Json { ignoreUnknownKeys = true; encodeDefaults = true }

        /**
         * Both null and malformed JSON give an empty list.
         */
        fun decodeTtsProfiles(raw: String?): List<TtsProfile> =
            raw?.let { runCatching { codec.decodeFromString(ListSerializer(TtsProfile.serializer()), it) }.getOrNull() }
                ?: emptyList()

        fun decodeSttProfiles(raw: String?): List<SttProfile> =
            raw?.let { runCatching { codec.decodeFromString(ListSerializer(SttProfile.serializer()), it) }.getOrNull() }
                ?: emptyList()

        /** Version 0 → 1: a store without profiles gets one default TTS and STT profile, selected. */
        fun schemaMigration(context: Context): PreferencesSchemaMigration =
            object : PreferencesSchemaMigration {
                // Called once for each step from the stored version up to the current one. Only
                // step 0 exists, and any other step number throws through
                // missingPreferencesSchemaMigration.
                override suspend fun migrate(version: Int, preferences: MutablePreferences) {
                    when (version) {
                        0 -> {
                            // A non-empty list and its selection are left alone, while a malformed
                            // list counts as empty and is replaced.
                            if (decodeTtsProfiles(preferences[TTS_PROFILES]).isEmpty()) {
                                // Fixed ids give the selection key a known value to point at.
                                val tts = TtsProfile(id = "default_tts", name = "Default")
                                preferences[TTS_PROFILES] = codec.encodeToString(ListSerializer(TtsProfile.serializer()), listOf(tts))
                                preferences[CURRENT_TTS_PROFILE_ID] = tts.id
                            }
                            if (decodeSttProfiles(preferences[STT_PROFILES]).isEmpty()) {
                                val stt = SttProfile(id = "default_stt", name = "Default")
                                preferences[STT_PROFILES] = codec.encodeToString(ListSerializer(SttProfile.serializer()), listOf(stt))
                                preferences[CURRENT_STT_PROFILE_ID] = stt.id
                            }
                        }
                        else -> missingPreferencesSchemaMigration(version)
                    }
                }

                // The migration leaves nothing to clean up.
                override suspend fun cleanUp() {}
            }
    }

    val ttsProfilesFlow: Flow<List<TtsProfile>> = TtsProfilesMappedFlow(dataStore.data)
    val sttProfilesFlow: Flow<List<SttProfile>> = SttProfilesMappedFlow(dataStore.data)
    val currentTtsProfileIdFlow: Flow<String> = CurrentTtsIdMappedFlow(dataStore.data)
    val currentSttProfileIdFlow: Flow<String> = SpeechServiceProfilesPreferencesSpecialFlow(dataStore.data)

    /** Copies [base] under a new id and name; returns the new profile. */
    suspend fun createTtsProfile(name: String, base: TtsProfile?): TtsProfile {
        // The blank check runs before trimming, so "  " is rejected and " A " is stored as "A".
        require(name.isNotBlank()) { "Profile name is empty" }
        // Copying base keeps its serviceType and settingsJson, while the id, name and createdAt
        // are always new.
        val profile = (base ?: TtsProfile("", name)).copy(id = UUID.randomUUID().toString(), name = name.trim(), createdAt = System.currentTimeMillis())
        // The new profile is appended, and the selection is not changed.
        dataStore.edit { p ->
            p[TTS_PROFILES] = json.encodeToString(ListSerializer(TtsProfile.serializer()), decodeTtsProfiles(p[TTS_PROFILES]) + profile)
        }
        return profile
    }

    suspend fun createSttProfile(name: String, base: SttProfile?): SttProfile {
        require(name.isNotBlank()) { "Profile name is empty" }
        val profile = (base ?: SttProfile("", name)).copy(id = UUID.randomUUID().toString(), name = name.trim(), createdAt = System.currentTimeMillis())
        dataStore.edit { p ->
            p[STT_PROFILES] = json.encodeToString(ListSerializer(SttProfile.serializer()), decodeSttProfiles(p[STT_PROFILES]) + profile)
        }
        return profile
    }

    /** Replaces a stored profile (its createdAt is kept); returns true when it is the selected one. */
    suspend fun updateTtsProfile(profile: TtsProfile): Boolean {
        // The holder starts false, and the edit object receives it; its value after the edit is
        // returned.
        val active = Ref.BooleanRef()
        dataStore.edit(SpeechServiceProfilesPreferencesUpdateTtsProfile(profile, this, active))
        return active.element
    }

    suspend fun updateSttProfile(profile: SttProfile): Boolean {
        val active = Ref.BooleanRef()
        dataStore.edit(SpeechServiceProfilesPreferencesUpdateSttProfile(profile, this, active))
        return active.element
    }

    suspend fun selectTtsProfile(id: String) {
        // The profile is looked up in a snapshot before the edit, and an unknown id throws
        // IllegalStateException without writing anything.
        val profile = ttsProfilesFlow.first().firstOrNull { it.id == id } ?: error("TTS profile does not exist: $id")
        val select = SpeechServiceProfilesPreferencesSelectTtsProfile(profile)
        dataStore.edit { select(it) }
    }

    suspend fun selectSttProfile(id: String) {
        val profile = sttProfilesFlow.first().firstOrNull { it.id == id } ?: error("STT profile does not exist: $id")
        val select = SpeechServiceProfilesPreferencesSelectSttProfile(profile)
        dataStore.edit { select(it) }
    }

    /** The selected profile cannot be deleted. */
    suspend fun deleteTtsProfile(id: String) {
        // The rules of the delete are left to the edit object; deleteSttProfile below shows the
        // STT version of this check inline.
        val delete = SpeechServiceProfilesPreferencesDeleteTtsProfile(id, this)
        dataStore.edit { delete(it) }
    }

    suspend fun deleteSttProfile(id: String) {
        dataStore.edit { p ->
            check(p[CURRENT_STT_PROFILE_ID] != id) { "The active STT profile cannot be deleted" }
            val profiles = decodeSttProfiles(p[STT_PROFILES])
            // An unknown id is rejected rather than ignored.
            check(profiles.any { it.id == id }) { "STT profile does not exist: $id" }
            // Only the matching profile is removed; the others keep their order.
            p[STT_PROFILES] = json.encodeToString(ListSerializer(SttProfile.serializer()), profiles.filterNot { it.id == id })
        }
    }
}
