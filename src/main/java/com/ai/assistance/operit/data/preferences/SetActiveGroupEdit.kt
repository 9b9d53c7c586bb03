package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

// Stores the active group id; a null or blank id clears it.
internal class SetActiveGroupEdit(private val groupId: String?) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // Blank ids are removed rather than stored, matching readers that map blank ids to null.
        if (groupId.isNullOrBlank()) {
            preferences.remove(CharacterGroupCardManager.ACTIVE_CHARACTER_GROUP_ID)
        } else {
            preferences[CharacterGroupCardManager.ACTIVE_CHARACTER_GROUP_ID] = groupId
        }
    }
}
