/*
 * Stores character group cards in the "character_group_cards" DataStore: each group as JSON under
 * its own key, a string set of all group ids, and the id of the active group. Writes go through
 * saveCharacterGroupCard, which renumbers members and records the id in the set within one edit.
 * Reads decode the JSON through decodeGroup, which sorts members back by their order index, so a
 * saved member order survives a round trip. Deleting a group and setting the active one are left
 * to edit objects passed to dataStore.edit. One shared instance is obtained through getInstance.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.ai.assistance.operit.data.model.CharacterGroupCard
import com.ai.assistance.operit.data.model.GroupMemberConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * The delegate yields a single DataStore per process for this file name, so every instance reads
 * and writes the same store.
 */
private val Context.characterGroupCardDataStore: DataStore<Preferences> by
        preferencesDataStore(name = "character_group_cards")

/** Character groups (group chats of several cards), each stored as JSON, and the active group. */
class CharacterGroupCardManager internal constructor(context: Context) {
    // Using the application context keeps the long-lived singleton from holding on to an Activity.
    private val dataStore = context.applicationContext.characterGroupCardDataStore
    private val json = Json { ignoreUnknownKeys = true }

    companion object {
        val CHARACTER_GROUP_LIST = stringSetPreferencesKey("character_group_list")
        val ACTIVE_CHARACTER_GROUP_ID = stringPreferencesKey("active_character_group_id")

        @Volatile private var instance: CharacterGroupCardManager? = null

        /**
         * Double-checked locking: the volatile field makes a published instance visible to other
         * threads, and only the first caller's context is used.
         */
        fun getInstance(context: Context): CharacterGroupCardManager =
            instance ?: synchronized(this) {
                instance ?: CharacterGroupCardManager(context).also { instance = it }
            }
    }

    // Each group has its own key, for example id "abc" becomes "character_group_abc_data".
    fun groupDataKey(id: String): Preferences.Key<String> = stringPreferencesKey("character_group_${id}_data")

    /** Members come back sorted by their order index. */
    fun decodeGroup(json: String): CharacterGroupCard {
        // Malformed JSON makes decodeFromString throw here; unknown fields are ignored because of
        // the json configuration.
        val group = this.json.decodeFromString(CharacterGroupCard.serializer(), json)
        return group.copy(members = group.members.sortedWith(GroupMemberOrderComparator()))
    }

    val characterGroupListFlow: Flow<List<String>> = CharacterGroupListFlow(dataStore.data)
    val activeGroupIdFlow: Flow<String?> = ActiveGroupIdFlow(dataStore.data)

    fun getCharacterGroupCardFlow(id: String): Flow<CharacterGroupCard?> =
        CharacterGroupCardMapFlow(dataStore.data, this, id)

    // Takes the current snapshot of the store and stops collecting.
    suspend fun getCharacterGroupCard(id: String): CharacterGroupCard? = getCharacterGroupCardFlow(id).first()

    suspend fun getAllCharacterGroupCards(): List<CharacterGroupCard> =
        characterGroupListFlow.first().mapNotNull { getCharacterGroupCard(it) }

    /** Stores a new group under a fresh id, members renumbered in their given order; returns the id. */
    suspend fun createCharacterGroupCard(group: CharacterGroupCard): String {
        val id = UUID.randomUUID().toString()
        // createdAt is set only here; saveCharacterGroupCard stamps updatedAt.
        saveCharacterGroupCard(group.copy(id = id, createdAt = System.currentTimeMillis()))
        return id
    }

    suspend fun saveCharacterGroupCard(group: CharacterGroupCard) {
        // Each orderIndex is overwritten with the member's position, so members [A, B, C] get 0,
        // 1, 2 whatever they held before.
        val members = group.members.mapIndexed { index, member: GroupMemberConfig -> member.copy(orderIndex = index) }
        val stored = group.copy(members = members, updatedAt = System.currentTimeMillis())
        // The data and the id set are written in one transaction, so an id never appears without
        // its data from this path; adding to a set means re-saving an existing id does not
        // duplicate it.
        dataStore.edit { p ->
            p[groupDataKey(stored.id)] = json.encodeToString(CharacterGroupCard.serializer(), stored)
            p[CHARACTER_GROUP_LIST] = (p[CHARACTER_GROUP_LIST] ?: emptySet()) + stored.id
        }
    }

    /** Returns true when the deleted group was the active one (which is then cleared). */
    suspend fun deleteCharacterGroupCard(groupId: String): Boolean {
        // The holder starts as false, and the delete edit object receives it; the method returns
        // whatever it holds once the edit has finished.
        val deletedActive = Ref.BooleanRef()
        dataStore.edit(DeleteCharacterGroupCardEdit(groupId, this, deletedActive))
        return deletedActive.element
    }

    /** A null or blank id clears the active group. */
    suspend fun setActiveGroup(groupId: String?) {
        dataStore.edit(SetActiveGroupEdit(groupId))
    }
}
