/*
 * Turns the stored legacy user profiles into memory spaces in one pass over the MutablePreferences
 * it is handed. It works from the snapshot and writes the JSON list of space ids, the active space
 * id and one serialized MemorySpace per profile. Then it deletes each old per-profile entry and
 * the profile-level keys. Writes come before removals, so the new entries sit beside the old ones
 * until the end of the call.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

import com.ai.assistance.operit.data.model.MemorySpace

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class MigrateLegacyProfilesToMemorySpacesAction(
    private val snapshot: LegacyUserProfileSnapshot,
    private val manager: UserPreferencesManager,
) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        // When the snapshot has no profiles, one profile that the manager creates from "default"
        // is migrated in their place, so the loop below always writes at least one space.
        val legacyProfiles = snapshot.profiles.ifEmpty {
            listOf(manager.createDefaultProfile("default"))
        }
        // Ids are de-duplicated in first-seen order, and "default" is put at the front if it is
        // missing. For example, ids a, b, a become default, a, b.
        val spaceIds =
            legacyProfiles.map { it.id }
                .distinct()
                .toMutableList()
                .apply {
                    if ("default" !in this) {
                        add(0, "default")
                    }
                }
        preferences[UserPreferencesManager.MEMORY_SPACE_LIST] =
            Json.encodeToString(ListSerializer(String.serializer()), spaceIds)
        // An active profile id that names no space, or a null one, falls back to "default", which
        // spaceIds always contains.
        preferences[UserPreferencesManager.ACTIVE_MEMORY_SPACE_ID] =
            snapshot.activeProfileId.takeIf { it in spaceIds }
                ?: "default"

        legacyProfiles.forEach { profile ->
            val legacyKey = stringPreferencesKey("profile_${profile.id}")
            // Every migrated space gets the same categoryThemeLocked value, taken from whether the
            // snapshot had any legacy category locks.
            val space =
                MemorySpace(
                    id = profile.id,
                    name = profile.name,
                    categoryThemeLocked = snapshot.hasLegacyCategoryLocks,
                )
            // If two profiles share an id, both write this same key, so the later profile's name
            // wins.
            preferences[stringPreferencesKey("memory_space_${profile.id}")] =
                Json.encodeToString(MemorySpace.serializer(), space)
            preferences.remove(legacyKey)
        }

        preferences.remove(UserPreferencesManager.ACTIVE_PROFILE_ID)
        preferences.remove(UserPreferencesManager.PROFILE_LIST)
        preferences.remove(UserPreferencesManager.BIRTH_DATE_LOCKED)
        preferences.remove(UserPreferencesManager.GENDER_LOCKED)
        preferences.remove(UserPreferencesManager.PERSONALITY_LOCKED)
        preferences.remove(UserPreferencesManager.IDENTITY_LOCKED)
        preferences.remove(UserPreferencesManager.OCCUPATION_LOCKED)
        preferences.remove(UserPreferencesManager.AI_STYLE_LOCKED)
    }
}
