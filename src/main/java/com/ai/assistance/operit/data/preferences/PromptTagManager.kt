/*
 * Keeps all prompt tags as one JSON list under a single key in the "prompt_tags" store. Reads
 * decode the list and treat missing or malformed JSON as empty. Every change goes through the
 * private edit, which decodes, applies a list transform and re-encodes inside one DataStore
 * transaction. The private constructor means getInstance is the only way to obtain the manager.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.ai.assistance.operit.data.model.PromptTag
import com.ai.assistance.operit.data.model.TagType
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

private val Context.promptTagDataStore: DataStore<Preferences> by preferencesDataStore(name = "prompt_tags")

/** Prompt tags, kept as one JSON list. */
class PromptTagManager private constructor(context: Context) {
    private val dataStore = context.applicationContext.promptTagDataStore
    private val json = Json { ignoreUnknownKeys = true }
    private val serializer = ListSerializer(PromptTag.serializer())

    companion object {
        // The whole tag list lives under this one key, so every change rewrites all tags.
        private val TAGS = stringPreferencesKey("prompt_tags_json")

        @Volatile private var instance: PromptTagManager? = null

        // Double-checked locking on a volatile field; the first caller's context is the one used.
        fun getInstance(context: Context): PromptTagManager =
            instance ?: synchronized(this) { instance ?: PromptTagManager(context).also { instance = it } }
    }

    val allTagsFlow: Flow<List<PromptTag>> =
        dataStore.data.map { p -> p[TAGS]?.let { runCatching { json.decodeFromString(serializer, it) }.getOrNull() } ?: emptyList() }

    suspend fun getAllTags(): List<PromptTag> = allTagsFlow.first()

    // Returns the first tag with that id, or null.
    suspend fun getPromptTag(id: String): PromptTag? = getAllTags().firstOrNull { it.id == id }

    /** Stores a new tag under a fresh id; returns the id. */
    suspend fun createPromptTag(
        name: String,
        description: String = "",
        promptContent: String = "",
        tagType: TagType = TagType.CUSTOM
    ): String {
        // Fields not passed here keep the PromptTag constructor defaults.
        val tag = PromptTag(UUID.randomUUID().toString(), name, description, promptContent, tagType)
        // The new tag is appended at the end of the list.
        edit { it + tag }
        return tag.id
    }

    suspend fun updatePromptTag(tag: PromptTag) {
        // An unknown id leaves the list unchanged; a match has its updatedAt overwritten with the
        // current time.
        edit { tags -> tags.map { if (it.id == tag.id) tag.copy(updatedAt = System.currentTimeMillis()) else it } }
    }

    /** System tags stay. */
    suspend fun deletePromptTag(id: String) {
        // A tag is removed only when its id matches and it is not a system tag, so deleting a
        // system tag does nothing.
        edit { tags -> tags.filterNot { it.id == id && !it.isSystemTag } }
    }

    private suspend fun edit(change: (List<PromptTag>) -> List<PromptTag>) {
        // Reading and writing happen in one transaction, so concurrent edits cannot lose each
        // other's changes. Stored JSON that fails to decode is treated as empty and overwritten by
        // the changed list.
        dataStore.edit { p ->
            val tags = p[TAGS]?.let { runCatching { json.decodeFromString(serializer, it) }.getOrNull() } ?: emptyList()
            p[TAGS] = json.encodeToString(serializer, change(tags))
        }
    }
}
