package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.model.CharacterCardToolAccessConfig
import com.ai.assistance.operit.data.model.CharacterGroupCard
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.data.repository.reassignChatsToCharacterCard
import com.ai.assistance.operit.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.util.UUID
import kotlin.jvm.internal.Ref

// 扩展属性，用于获取Context的DataStore实例
// The "character_cards" store is declared once, versioned, in CharacterCardManagerKt.kt: two
// DataStores on one file in a process fail.


/** Character cards stored as "character_card_<id>_<field>" keys, with the active card id. */
class CharacterCardManager internal constructor(context: Context) {
    private val appContext = context.applicationContext
    private val dataStore: DataStore<Preferences> by lazy { appContext.characterCardDataStore }
    private val json = Json { ignoreUnknownKeys = true }
    private val idLock = Mutex()

    companion object {
        private const val TAG = "CharacterCardManager"
        const val DEFAULT_CHARACTER_CARD_ID = "default_character"

        val CHARACTER_CARD_LIST = stringSetPreferencesKey("character_card_list")
        val ACTIVE_CHARACTER_CARD_ID = stringPreferencesKey("active_character_card_id")

        @Volatile private var instance: CharacterCardManager? = null

        fun getInstance(context: Context): CharacterCardManager =
            instance ?: synchronized(this) {
                instance ?: CharacterCardManager(context).also { instance = it }
            }

        /** Version 0 → 1: make sure the default card exists and a card is active. */
        internal fun migratePreferencesFromVersionZero(
            context: Context,
            preferences: MutablePreferences
        ): CharacterCardSchemaMigrationResult {
            val ids = preferences[CHARACTER_CARD_LIST] ?: emptySet()
            val created = DEFAULT_CHARACTER_CARD_ID !in ids ||
                preferences[stringPreferencesKey("character_card_${DEFAULT_CHARACTER_CARD_ID}_name")] == null
            if (created) {
                preferences[CHARACTER_CARD_LIST] = ids + DEFAULT_CHARACTER_CARD_ID
                writeCard(context, preferences, defaultCard())
            }
            val active = preferences[ACTIVE_CHARACTER_CARD_ID]?.takeIf { it in ids || it == DEFAULT_CHARACTER_CARD_ID }
                ?: DEFAULT_CHARACTER_CARD_ID
            preferences[ACTIVE_CHARACTER_CARD_ID] = active
            return CharacterCardSchemaMigrationResult(created, active)
        }

        internal fun cleanUpPreferencesFromVersionZero(context: Context, result: CharacterCardSchemaMigrationResult) {
            AppLogger.d(TAG, "Schema v1: default card created=${result.defaultCharacterWasCreated}, active=${result.activeCharacterCardId}")
        }

        private fun defaultCard() = CharacterCard(id = DEFAULT_CHARACTER_CARD_ID, name = "Default", isDefault = true)

        // Migration runs inside the store's first read; the manager is only asked to write the tool
        // access config there, which never touches the store.
        private fun writeCard(context: Context, preferences: MutablePreferences, card: CharacterCard) {
            val manager = instance ?: CharacterCardManager(context)
            upsertCharacterCardWithIdLockedPreferences(preferences, card, manager, Ref.ObjectRef())
        }
    }

    val characterCardListFlow: Flow<List<String>> =
        dataStore.data.map { (it[CHARACTER_CARD_LIST] ?: setOf(DEFAULT_CHARACTER_CARD_ID)).toList() }

    val activeCharacterCardIdFlow: Flow<String> =
        dataStore.data.map { it[ACTIVE_CHARACTER_CARD_ID] ?: DEFAULT_CHARACTER_CARD_ID }

    val activeCharacterCardFlow: Flow<CharacterCard> =
        dataStore.data.map { p -> readCard(p, p[ACTIVE_CHARACTER_CARD_ID] ?: DEFAULT_CHARACTER_CARD_ID) }

    fun getCharacterCardFlow(id: String): Flow<CharacterCard> = dataStore.data.map { readCard(it, id) }

    suspend fun getCharacterCard(id: String): CharacterCard = getCharacterCardFlow(id).first()

    suspend fun getAllCharacterCards(): List<CharacterCard> {
        val p = dataStore.data.first()
        return (p[CHARACTER_CARD_LIST] ?: setOf(DEFAULT_CHARACTER_CARD_ID)).map { readCard(p, it) }
    }

    suspend fun findCharacterCardByName(name: String): CharacterCard? =
        getAllCharacterCards().firstOrNull { it.name == name }

    /** Makes sure the default card exists (the schema step does this on first open). */
    suspend fun initializeIfNeeded() {
        dataStore.data.first()
    }

    /** Stores a new card under a fresh id; returns the id. */
    suspend fun createCharacterCard(card: CharacterCard): String {
        val id = UUID.randomUUID().toString()
        upsert(card.copy(id = id, isDefault = false, createdAt = System.currentTimeMillis(), updatedAt = System.currentTimeMillis()))
        return id
    }

    suspend fun updateCharacterCard(card: CharacterCard) {
        val oldName = getCharacterCard(card.id).name
        upsert(card.copy(updatedAt = System.currentTimeMillis()))
        // Chats are bound to a card by its name: a renamed card keeps its chats.
        if (oldName != card.name) withContext(Dispatchers.IO) { ChatHistoryManager.getInstance(appContext).reassignChatsToCharacterCard(oldName, card.name) }
    }

    /** The default card cannot be deleted; deleting the active card activates the default one. */
    suspend fun deleteCharacterCard(id: String) {
        require(id != DEFAULT_CHARACTER_CARD_ID) { "The default character card cannot be deleted" }
        idLock.withLock {
            dataStore.edit { p ->
                p[CHARACTER_CARD_LIST] = (p[CHARACTER_CARD_LIST] ?: emptySet()) - id
                p.asMap().keys.filter { it.name.startsWith("character_card_${id}_") }.forEach { p.remove(it) }
                if (p[ACTIVE_CHARACTER_CARD_ID] == id) p[ACTIVE_CHARACTER_CARD_ID] = DEFAULT_CHARACTER_CARD_ID
            }
        }
    }

    suspend fun setActiveCharacterCard(id: String) {
        dataStore.edit { it[ACTIVE_CHARACTER_CARD_ID] = id }
    }

    /** Counts of one backup import; [total] is how many cards were written. */
    data class CharacterCardImportResult(val new: Int, val updated: Int, val skipped: Int) {
        val total: Int get() = new + updated
    }

    /** Writes every card to "character_cards_backup_<time>.json" in the backup folder; its path, or null. */
    suspend fun exportAllCharacterCardsToBackupFile(): String? {
        val cards = getAllCharacterCards()
        val dir = com.ai.assistance.operit.data.backup.OperitBackupDirs.characterCardsDir()
        val stamp = java.text.SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", java.util.Locale.US).format(java.util.Date())
        val file = java.io.File(dir, "character_cards_backup_$stamp.json")
        return try {
            file.writeText(json.encodeToString(kotlinx.serialization.builtins.ListSerializer(CharacterCard.serializer()), cards))
            file.absolutePath
        } catch (e: Exception) {
            AppLogger.e(TAG, "Character card backup failed", e)
            null
        }
    }

    /**
     * Imports cards from a backup: unknown ids are added, known ones replaced when the backup's
     * copy differs; the default card is only updated, never duplicated.
     */
    suspend fun importAllCharacterCardsFromBackupContent(content: String): CharacterCardImportResult {
        val cards = json.decodeFromString(kotlinx.serialization.builtins.ListSerializer(CharacterCard.serializer()), content)
        val existing = getAllCharacterCards().associateBy { it.id }
        var new = 0
        var updated = 0
        var skipped = 0
        for (card in cards) {
            val stored = existing[card.id]
            when {
                stored == null -> { upsert(card.copy(isDefault = card.id == DEFAULT_CHARACTER_CARD_ID)); new++ }
                stored.copy(updatedAt = 0, createdAt = 0) == card.copy(updatedAt = 0, createdAt = 0) -> skipped++
                else -> { upsert(card.copy(isDefault = stored.isDefault)); updated++ }
            }
        }
        return CharacterCardImportResult(new, updated, skipped)
    }

    /** Stores the current waifu settings into the active card, as JSON under its own key. */
    suspend fun saveWaifuSettingsForActiveCharacterCard() {
        val snapshot = WaifuPreferences.getInstance(appContext).getSnapshot()
        val id = activeCharacterCardIdFlow.first()
        dataStore.edit {
            it[stringPreferencesKey("character_card_${id}_waifu_settings")] =
                json.encodeToString(WaifuPreferences.Snapshot.serializer(), snapshot)
        }
    }

    /** The waifu settings last saved into the card, or null. */
    suspend fun getWaifuSettingsForCharacterCard(id: String): WaifuPreferences.Snapshot? =
        dataStore.data.first()[stringPreferencesKey("character_card_${id}_waifu_settings")]
            ?.let { runCatching { json.decodeFromString(WaifuPreferences.Snapshot.serializer(), it) }.getOrNull() }

    /** The card as a Tavern "chara_card_v2" JSON. */
    suspend fun exportCharacterCardToTavernJson(id: String): Result<String> = runCatching {
        val card = getCharacterCard(id)
        val data = kotlinx.serialization.json.buildJsonObject {
            put("name", kotlinx.serialization.json.JsonPrimitive(card.name))
            put("description", kotlinx.serialization.json.JsonPrimitive(card.characterSetting))
            put("personality", kotlinx.serialization.json.JsonPrimitive(""))
            put("scenario", kotlinx.serialization.json.JsonPrimitive(card.otherContentChat))
            put("first_mes", kotlinx.serialization.json.JsonPrimitive(card.openingStatement))
            put("mes_example", kotlinx.serialization.json.JsonPrimitive(""))
            put("creator_notes", kotlinx.serialization.json.JsonPrimitive(card.description))
            put("system_prompt", kotlinx.serialization.json.JsonPrimitive(card.advancedCustomPrompt))
            put("post_history_instructions", kotlinx.serialization.json.JsonPrimitive(""))
            put("tags", kotlinx.serialization.json.JsonArray(emptyList()))
            put("extensions", kotlinx.serialization.json.buildJsonObject {
                put("card_marks", kotlinx.serialization.json.JsonPrimitive(card.marks))
            })
        }
        kotlinx.serialization.json.buildJsonObject {
            put("spec", kotlinx.serialization.json.JsonPrimitive("chara_card_v2"))
            put("spec_version", kotlinx.serialization.json.JsonPrimitive("2.0"))
            put("data", data)
        }.toString()
    }

    /** Creates a card from Tavern JSON (v2 with "data", or v1 flat); returns the new id. */
    suspend fun createCharacterCardFromTavernJson(tavernJson: String): Result<String> = runCatching {
        val root = kotlinx.serialization.json.Json.parseToJsonElement(tavernJson) as kotlinx.serialization.json.JsonObject
        val data = root["data"] as? kotlinx.serialization.json.JsonObject ?: root
        fun text(key: String) = (data[key] as? kotlinx.serialization.json.JsonPrimitive)?.takeIf { it.isString }?.content.orEmpty()
        val name = text("name").ifBlank { throw IllegalArgumentException("Tavern card has no name") }
        val marks = ((data["extensions"] as? kotlinx.serialization.json.JsonObject)?.get("card_marks")
            as? kotlinx.serialization.json.JsonPrimitive)?.content.orEmpty()
        val setting = listOf(text("description"), text("personality")).filter { it.isNotBlank() }.joinToString("\n\n")
        createCharacterCard(
            CharacterCard(
                id = "", name = name, description = text("creator_notes"), characterSetting = setting,
                openingStatement = text("first_mes"), otherContentChat = text("scenario"),
                advancedCustomPrompt = text("system_prompt"), marks = marks
            )
        )
    }

    fun writeToolAccessConfig(preferences: MutablePreferences, cardId: String, config: CharacterCardToolAccessConfig) {
        preferences[stringPreferencesKey("character_card_${cardId}_tool_access_config")] =
            json.encodeToString(CharacterCardToolAccessConfig.serializer(), config)
    }

    private suspend fun upsert(card: CharacterCard) {
        idLock.withLock {
            val activated = Ref.ObjectRef<String?>()
            dataStore.edit { upsertCharacterCardWithIdLockedPreferences(it, card, this, activated) }
            activated.element?.let { AppLogger.d(TAG, "Active character card set to $it") }
        }
    }

    private fun readCard(p: Preferences, id: String): CharacterCard {
        fun s(field: String) = p[stringPreferencesKey("character_card_${id}_$field")]
        val fallback = if (id == DEFAULT_CHARACTER_CARD_ID) defaultCard() else CharacterCard(id = id, name = id)
        return CharacterCard(
            id = id,
            name = s("name") ?: fallback.name,
            description = s("description") ?: "",
            characterSetting = s("character_setting") ?: "",
            openingStatement = s("opening_statement") ?: "",
            otherContentChat = s("other_content_chat") ?: "",
            otherContentVoice = s("other_content_voice") ?: "",
            attachedTagIds = p[stringSetPreferencesKey("character_card_${id}_attached_tag_ids")]?.toList() ?: emptyList(),
            advancedCustomPrompt = s("advanced_custom_prompt") ?: "",
            marks = s("marks") ?: "",
            chatModelBindingMode = s("chat_model_binding_mode") ?: fallback.chatModelBindingMode,
            chatModelConfigId = s("chat_model_config_id"),
            chatModelIndex = p[intPreferencesKey("character_card_${id}_chat_model_index")] ?: 0,
            memoryProfileBindingMode = s("memory_profile_binding_mode") ?: fallback.memoryProfileBindingMode,
            memoryProfileId = s("memory_profile_id"),
            toolAccessConfig = s("tool_access_config")
                ?.let { runCatching { json.decodeFromString(CharacterCardToolAccessConfig.serializer(), it) }.getOrNull() }
                ?: CharacterCardToolAccessConfig(),
            isDefault = p[booleanPreferencesKey("character_card_${id}_is_default")] ?: fallback.isDefault,
            createdAt = p[longPreferencesKey("character_card_${id}_created_at")] ?: 0L,
            updatedAt = p[longPreferencesKey("character_card_${id}_updated_at")] ?: 0L
        )
    }
}
