package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.ai.assistance.operit.data.model.CustomEmoji
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

// 扩展属性，用于获取Context的DataStore实例
private val Context.customEmojiDataStore: DataStore<Preferences> by preferencesDataStore(name = "custom_emoji_settings")

/** The custom emoji library: categories, emojis per category, built-in set initialisation. */
class CustomEmojiPreferences internal constructor(context: Context) {
    private val dataStore = context.applicationContext.customEmojiDataStore
    val json = Json { ignoreUnknownKeys = true }

    companion object {
        val ALL_CATEGORIES = stringSetPreferencesKey("all_categories")
        val CUSTOM_EMOJIS = stringPreferencesKey("custom_emojis")
        val BUILTIN_EMOJIS_INITIALIZED = booleanPreferencesKey("builtin_emojis_initialized")

        /** Built-in emotion categories, in display order. */
        val BUILTIN_EMOTIONS = listOf("happy", "sad", "angry", "surprised", "confused", "shy", "crying", "like")

        @Volatile private var instance: CustomEmojiPreferences? = null

        fun getInstance(context: Context): CustomEmojiPreferences =
            instance ?: synchronized(this) {
                instance ?: CustomEmojiPreferences(context).also { instance = it }
            }
    }

    /** Built-in categories first (in their order), then custom ones sorted. */
    val allCategoriesFlow: Flow<List<String>> = AllCategoriesMapFlow(dataStore.data)
    val builtinEmojisInitializedFlow: Flow<Boolean> = BuiltinEmojisInitializedMapFlow(dataStore.data)
    val customEmojisFlow: Flow<List<CustomEmoji>> = CustomEmojisMapFlow(dataStore.data, this)
    val customCategoriesFlow: Flow<List<String>> = CustomCategoriesMapFlow(customEmojisFlow)

    fun getEmojisForCategory(category: String): Flow<List<CustomEmoji>> =
        EmojisForCategoryMapFlow(customEmojisFlow, category)

    suspend fun addCategory(category: String) {
        dataStore.edit { p ->
            p[ALL_CATEGORIES] = (p[ALL_CATEGORIES] ?: BUILTIN_EMOTIONS.toSet()) + category
        }
    }

    /** Removes a category and its emojis. */
    suspend fun deleteCategory(category: String) {
        val remaining = customEmojisFlow.first().filter { it.emotionCategory != category }
        dataStore.edit { p ->
            p[ALL_CATEGORIES] = (p[ALL_CATEGORIES] ?: BUILTIN_EMOTIONS.toSet()) - category
            p[CUSTOM_EMOJIS] = json.encodeToString(ListSerializer(CustomEmoji.serializer()), remaining)
        }
    }

    /** Adds an emoji (and its category, when new). */
    suspend fun addCustomEmoji(emoji: CustomEmoji) {
        val updated = customEmojisFlow.first().filter { it.id != emoji.id } + emoji
        dataStore.edit { p ->
            p[CUSTOM_EMOJIS] = json.encodeToString(ListSerializer(CustomEmoji.serializer()), updated)
            p[ALL_CATEGORIES] = (p[ALL_CATEGORIES] ?: BUILTIN_EMOTIONS.toSet()) + emoji.emotionCategory
        }
    }

    suspend fun deleteCustomEmoji(emojiId: String) {
        val updated = customEmojisFlow.first().filter { it.id != emojiId }
        dataStore.edit { it[CUSTOM_EMOJIS] = json.encodeToString(ListSerializer(CustomEmoji.serializer()), updated) }
    }

    suspend fun setBuiltinEmojisInitialized(initialized: Boolean) {
        dataStore.edit { it[BUILTIN_EMOJIS_INITIALIZED] = initialized }
    }
}
