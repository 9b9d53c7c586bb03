/*
 * Inside a preferences edit, drops one group's id and stored data, and reports through a shared
 * reference whether the active group was removed.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.jvm.internal.Ref

// Removes a group card and clears the active group id if it pointed to the removed group.
internal class DeleteCharacterGroupCardEdit(
    private val groupId: String,
    private val manager: CharacterGroupCardManager,
    private val deletedActiveGroup: Ref.BooleanRef
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // A missing set counts as empty, so deleting from an empty store still writes an empty
        // set.
        val groupIds = (preferences[CharacterGroupCardManager.CHARACTER_GROUP_LIST] ?: emptySet())
            .toMutableSet()
        groupIds.remove(groupId)
        preferences[CharacterGroupCardManager.CHARACTER_GROUP_LIST] = groupIds
        preferences.remove(manager.groupDataKey(groupId))

        val activeGroupId = preferences[CharacterGroupCardManager.ACTIVE_CHARACTER_GROUP_ID]
        if (activeGroupId == groupId) {
            // This is the only place the flag is set, and it is never reset, so it reads true only
            // when this group was active.
            deletedActiveGroup.element = true
            preferences.remove(CharacterGroupCardManager.ACTIVE_CHARACTER_GROUP_ID)
        }
    }
}
