package com.ai.assistance.operit.data.repository

import android.content.ContentValues
import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.ai.assistance.operit.data.db.ChatDatabase
import com.ai.assistance.operit.data.model.ChatEntity
import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.model.MessageEntity
import com.ai.assistance.operit.data.model.MessageVariantEntity
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Chat history store: chats and their messages in the chat database, the current chat id in the
 * "current_chat_id" DataStore.
 */
class ChatHistoryManager private constructor(private val context: Context) {

    object PreferencesKeys {
        val CURRENT_CHAT_ID = stringPreferencesKey("current_chat_id")
    }

    private val database = ChatDatabase.getInstance(context)
    internal val chatDao = database.chatDao
    internal val messageDao = database.messageDao
    internal val chatContentDao = database.chatContentDao
    private val currentChatIdStore = context.applicationContext.currentChatIdDataStore

    /** Every chat (without messages), pinned first, then by display order. */
    val chatHistoriesFlow: Flow<List<ChatHistory>> =
        ChatHistoriesMapFlow(chatDao.observeAllChats().map { ChatHistoriesMapper(it, this)() }, this)

    /** The stored current chat id, null when none; a read error counts as none. */
    val currentChatIdFlow: Flow<String?> =
        CurrentChatIdMapFlow(currentChatIdStore.data.catch { handleCurrentChatIdError(it) })

    /** Chats branched off [parentChatId]. */
    fun getBranchesFlow(parentChatId: String): Flow<List<ChatHistory>> =
        BranchesFlow(chatDao.observeBranches(parentChatId))

    fun toChatHistory(entity: ChatEntity): ChatHistory =
        ChatHistory(
            id = entity.id,
            title = entity.title,
            messages = emptyList(),
            createdAt = toLocalDateTime(entity.createdAt),
            updatedAt = toLocalDateTime(entity.updatedAt),
            inputTokens = entity.inputTokens,
            outputTokens = entity.outputTokens,
            currentWindowSize = entity.currentWindowSize,
            group = entity.group,
            displayOrder = entity.displayOrder,
            workspace = entity.workspace,
            parentChatId = entity.parentChatId,
            characterCardName = entity.characterCardName,
            characterGroupId = entity.characterGroupId,
            locked = entity.locked,
            pinned = entity.pinned
        )

    /** Orders a list of chats the way the history list shows them: pinned, then display order, newest. */
    fun loadChatHistories(histories: List<ChatHistory>): List<ChatHistory> =
        histories.sortedWith(
            compareByDescending<ChatHistory> { it.pinned }
                .thenBy { it.displayOrder }
                .thenByDescending { it.updatedAt }
        )

    /** Turns message rows into messages, with the number of stored variants of each. */
    fun hydrateMessages(chatId: String, rows: List<MessageEntity>): List<ChatMessage> {
        if (rows.isEmpty()) return emptyList()
        val variantCounts = messageDao.getVariantsForChat(chatId).groupingBy { it.messageTimestamp }.eachCount()
        return rows.map { row ->
            ChatMessage(
                sender = row.sender,
                content = row.content,
                timestamp = row.timestamp,
                roleName = row.roleName,
                provider = row.provider,
                modelName = row.modelName,
                selectedVariantIndex = row.selectedVariantIndex,
                variantCount = 1 + (variantCounts[row.timestamp] ?: 0),
                isFavorite = row.isFavorite
            )
        }
    }

    suspend fun getChatHistory(chatId: String): ChatHistory? = withContext(Dispatchers.IO) {
        chatDao.getChatById(chatId)?.let { toChatHistory(it).copy(messages = hydrateMessages(chatId, chatContentDao.getMessagesForChat(chatId))) }
    }

    /** Creates a chat and makes it the current one. */
    suspend fun createNewChat(
        title: String,
        group: String? = null,
        characterCardName: String? = null,
        characterGroupId: String? = null,
        parentChatId: String? = null
    ): ChatHistory = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        val entity = ChatEntity(
            id = UUID.randomUUID().toString(), title = title, createdAt = now, updatedAt = now,
            group = group, parentChatId = parentChatId,
            characterCardName = characterCardName, characterGroupId = characterGroupId
        )
        chatDao.insertOrReplace(entity)
        setCurrentChatId(entity.id)
        toChatHistory(entity)
    }

    /** Saves a whole chat: its row and, replacing the stored ones, its messages. */
    suspend fun saveChatHistory(history: ChatHistory) = withContext(Dispatchers.IO) {
        chatDao.insertOrReplace(toEntity(history))
        messageDao.deleteMessagesForChat(history.id)
        history.messages.forEachIndexed { index, message -> messageDao.insert(toRow(history.id, message, index)) }
    }

    /** Adds a message (unless [updateOnly]), or replaces the content of the message with the same timestamp. */
    suspend fun addMessage(chatId: String, message: ChatMessage, updateOnly: Boolean = false) = withContext(Dispatchers.IO) {
        if (!messageDao.updateContent(chatId, message.timestamp, message.content) && !updateOnly) {
            messageDao.insert(toRow(chatId, message, 0))
        }
        touch(chatId)
    }

    /** Marks the message at [timestamp] of [chatId] as a favourite or not. */
    suspend fun updateMessageFavorite(chatId: String, timestamp: Long, isFavorite: Boolean) =
        withContext(Dispatchers.IO) { messageDao.updateFavorite(chatId, timestamp, isFavorite) }

    /** Stores another variant (e.g. a regenerated reply) of the message at [messageTimestamp]. */
    suspend fun addMessageVariant(chatId: String, messageTimestamp: Long, variantIndex: Int, content: String) =
        withContext(Dispatchers.IO) {
            messageDao.insertVariant(MessageVariantEntity(chatId = chatId, messageTimestamp = messageTimestamp, variantIndex = variantIndex, content = content))
        }

    /** Stored variants of one message, in index order. */
    suspend fun getMessageVariants(chatId: String, messageTimestamp: Long): List<MessageVariantEntity> =
        withContext(Dispatchers.IO) {
            messageDao.getVariantsForChat(chatId).filter { it.messageTimestamp == messageTimestamp }
                .sortedWith(VariantIndexComparator())
        }

    suspend fun updateChatTitle(chatId: String, title: String) =
        update(chatId, ContentValues().apply { put("title", title) })

    suspend fun updateChatTokenCounts(chatId: String, inputTokens: Int, outputTokens: Int, currentWindowSize: Int) =
        update(chatId, ContentValues().apply {
            put("input_tokens", inputTokens); put("output_tokens", outputTokens); put("current_window_size", currentWindowSize)
        })

    suspend fun updateChatPinned(chatId: String, pinned: Boolean) =
        update(chatId, ContentValues().apply { put("pinned", if (pinned) 1 else 0) })

    suspend fun updateChatLocked(chatId: String, locked: Boolean) =
        update(chatId, ContentValues().apply { put("locked", if (locked) 1 else 0) })

    /** Binds the chat to a workspace folder (null: none). */
    suspend fun updateChatWorkspace(chatId: String, workspace: String?) =
        update(chatId, ContentValues().apply { put("workspace", workspace) })

    /** Stores group and display order of every chat in the list. */
    suspend fun updateChatOrderAndGroup(histories: List<ChatHistory>) = withContext(Dispatchers.IO) {
        histories.forEach { history ->
            chatDao.update(history.id, ContentValues().apply {
                put("group_name", history.group); put("display_order", history.displayOrder)
            })
        }
    }

    suspend fun setCurrentChatId(chatId: String) {
        currentChatIdStore.edit(CurrentChatIdUpdate(chatId))
    }

    suspend fun clearCurrentChatId() {
        currentChatIdStore.edit { it.clearCurrentChatIdPreference() }
    }

    /** Deletes the chat unless it is locked; clears the current chat id when it named this chat. */
    suspend fun deleteChatHistory(chatId: String): Boolean {
        val deleted = withContext(Dispatchers.IO) { chatDao.deleteUnlocked(chatId) }
        if (deleted && currentChatIdFlow.first() == chatId) {
            currentChatIdStore.edit { it.deleteChatHistoryPreference() }
        }
        return deleted
    }

    /** Deletes the unlocked chats bound to the card (null: bound to none); returns how many. */
    suspend fun deleteChatsByCharacterCardBinding(characterCardName: String?): Int {
        val ids = withContext(Dispatchers.IO) { chatDao.getUnlockedChatIdsByCharacterCard(characterCardName) }
        val deleted = withContext(Dispatchers.IO) { ids.filter { chatDao.deleteUnlocked(it) } }
        if (currentChatIdFlow.first() in deleted) {
            currentChatIdStore.edit { it.deleteChatsByCharacterCardBindingPreference() }
        }
        return deleted.size
    }

    /** Binds the chats to a character card by name (null removes the binding); clears their group binding. */
    suspend fun assignCharacterCardToChats(chatIds: List<String>, characterCardName: String?) = withContext(Dispatchers.IO) {
        chatIds.forEach { id ->
            chatDao.update(id, ContentValues().apply { put("character_card_name", characterCardName); putNull("character_group_id") })
        }
    }

    /** Binds the chats to a character group; a group binding replaces a card binding. */
    suspend fun assignCharacterGroupToChats(chatIds: List<String>, characterGroupId: String) = withContext(Dispatchers.IO) {
        chatIds.forEach { id ->
            chatDao.update(id, ContentValues().apply { put("character_group_id", characterGroupId); putNull("character_card_name") })
        }
    }

    suspend fun clearCharacterGroupBindingForChats(chatIds: List<String>) = withContext(Dispatchers.IO) {
        chatIds.forEach { id -> chatDao.update(id, ContentValues().apply { putNull("character_group_id") }) }
    }

    /** Moves the chats into the chat group [groupName] (blank: no group). */
    suspend fun assignGroupToChats(chatIds: List<String>, groupName: String) = withContext(Dispatchers.IO) {
        chatIds.forEach { id -> chatDao.update(id, ContentValues().apply { put("group_name", groupName.trim().ifBlank { null }) }) }
    }

    private suspend fun update(chatId: String, values: ContentValues) = withContext(Dispatchers.IO) {
        chatDao.update(chatId, values) > 0
    }

    private fun touch(chatId: String) {
        chatDao.update(chatId, ContentValues().apply { put("updated_at", System.currentTimeMillis()) })
    }

    private fun toLocalDateTime(millis: Long): LocalDateTime =
        Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDateTime()

    private fun toMillis(time: LocalDateTime): Long = time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    private fun toEntity(history: ChatHistory) = ChatEntity(
        id = history.id, title = history.title,
        createdAt = toMillis(history.createdAt), updatedAt = toMillis(history.updatedAt),
        inputTokens = history.inputTokens, outputTokens = history.outputTokens,
        currentWindowSize = history.currentWindowSize, group = history.group,
        displayOrder = history.displayOrder, workspace = history.workspace,
        parentChatId = history.parentChatId, characterCardName = history.characterCardName,
        characterGroupId = history.characterGroupId, locked = history.locked, pinned = history.pinned
    )

    private fun toRow(chatId: String, message: ChatMessage, index: Int) = MessageEntity(
        chatId = chatId, sender = message.sender, content = message.content, timestamp = message.timestamp,
        orderIndex = index, roleName = message.roleName, provider = message.provider,
        modelName = message.modelName, selectedVariantIndex = message.selectedVariantIndex, isFavorite = message.isFavorite
    )

    companion object {
        @Volatile private var instance: ChatHistoryManager? = null

        fun getInstance(context: Context): ChatHistoryManager =
            instance ?: synchronized(this) {
                instance ?: ChatHistoryManager(context.applicationContext).also { instance = it }
            }
    }
}
