package com.ai.assistance.operit.services.core

import android.content.Context
import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.data.repository.loadChatMessages
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Chat history state of the chat service: the chat list, the current chat and its messages. */
class ChatHistoryDelegate(
    context: Context,
    val coroutineScope: CoroutineScope
) {
    val chatHistoryManager = ChatHistoryManager.getInstance(context)
    private val characterCardManager = CharacterCardManager.getInstance(context)

    internal val _currentChatId = MutableStateFlow<String?>(null)
    val currentChatId: StateFlow<String?> = _currentChatId.asStateFlow()
    internal val _chatHistories = MutableStateFlow<List<ChatHistory>>(emptyList())
    val chatHistories: StateFlow<List<ChatHistory>> = _chatHistories.asStateFlow()
    internal val _chatHistory = MutableStateFlow<List<ChatMessage>>(emptyList())
    val chatHistory: StateFlow<List<ChatMessage>> = _chatHistory.asStateFlow()

    internal var pendingPersistChatOrderJob: Job? = null

    init {
        coroutineScope.launch { chatHistoryManager.chatHistoriesFlow.collect(ChatHistoryListCollector(this@ChatHistoryDelegate)) }
        coroutineScope.launch { chatHistoryManager.currentChatIdFlow.collect(CurrentChatIdCollector(this@ChatHistoryDelegate)) }
        coroutineScope.launch { characterCardManager.activeCharacterCardFlow.distinctUntilChanged().collect(CharacterCardCollector(this@ChatHistoryDelegate)) }
    }

    suspend fun loadChatMessages(chatId: String) {
        val since = System.currentTimeMillis()
        // Messages added to the shown list while the read ran (e.g. sent as the chat opened) stay.
        lockedOnIo {
            val messages = chatHistoryManager.loadChatMessages(chatId)
            val added = _chatHistory.value.filter { it.timestamp >= since }
            if (_currentChatId.value == chatId) _chatHistory.value = messages.filter { m -> added.none { it.timestamp == m.timestamp } } + added
        }
    }

    /** Makes a new chat the current one and returns its id. */
    suspend fun createNewChat(): String {
        val chat = chatHistoryManager.createNewChat(title = "New chat")
        _currentChatId.value = chat.id
        _chatHistory.value = emptyList()
        syncOpeningStatementIfNoUserMessage(chat.id)
        return chat.id
    }

    suspend fun switchChat(chatId: String) {
        chatHistoryManager.setCurrentChatId(chatId)
        _currentChatId.value = chatId
        loadChatMessages(chatId)
    }

    /** Stores a message, replacing the one with the same timestamp (only that with [updateOnly]), and updates the shown list. */
    suspend fun addMessageToChat(chatId: String, message: ChatMessage, updateOnly: Boolean = false) {
        lockedOnIo {
            chatHistoryManager.addMessage(chatId, message.copy(), updateOnly)
            if (_currentChatId.value == chatId) {
                val list = _chatHistory.value
                val index = list.indexOfFirst { it.timestamp == message.timestamp }
                _chatHistory.value = if (index >= 0) list.toMutableList().also { it[index] = message.copy() } else if (updateOnly) list else list + message.copy()
            }
        }
    }

    /** Puts [message] at [index] of [chatId]'s messages (the end when past it), in the store and the shown list. */
    suspend fun insertMessageAt(chatId: String, index: Int, message: ChatMessage) {
        lockedOnIo {
            val chat = chatHistoryManager.getChatHistory(chatId) ?: return@lockedOnIo
            val messages = chat.messages.toMutableList().apply { add(index.coerceIn(0, size), message) }
            chatHistoryManager.saveChatHistory(chat.copy(messages = messages))
            if (_currentChatId.value == chatId) _chatHistory.value = messages
        }
    }

    /** Removes the messages of [chatId] with these timestamps, in the store and in the shown list. */
    suspend fun deleteMessagesByTimestamps(chatId: String, timestamps: List<Long>) {
        lockedOnIo {
            val chat = chatHistoryManager.getChatHistory(chatId) ?: return@lockedOnIo
            val kept = chat.messages.filterNot { it.timestamp in timestamps }
            chatHistoryManager.saveChatHistory(chat.copy(messages = kept))
            if (_currentChatId.value == chatId) _chatHistory.value = kept
        }
    }

    /** Removes the message at [index] of the current chat and every later one. */
    suspend fun deleteMessagesFrom(index: Int) {
        val chatId = _currentChatId.value ?: return
        deleteMessagesByTimestamps(chatId, _chatHistory.value.drop(index).map { it.timestamp })
    }

    /** Deletes a chat (locked ones stay); a new chat replaces a deleted current one. */
    suspend fun deleteChatHistory(chatId: String, onResult: (Boolean) -> Unit = {}) {
        ChatHistoryDeleter(chatId, this, onResult)(coroutineScope)
    }

    suspend fun updateChatTitle(chatId: String, title: String) {
        chatHistoryManager.updateChatTitle(chatId, title)
    }

    /**
     * A chat with no user message yet starts with the active card's opening statement as an AI
     * message, kept in step with the card (removed when the card has none).
     */
    suspend fun syncOpeningStatementIfNoUserMessage(chatId: String) {
        val opening = characterCardManager.activeCharacterCardFlow.first().openingStatement
        lockedOnIo {
            val chat = chatHistoryManager.getChatHistory(chatId) ?: return@lockedOnIo
            if (chat.messages.any { it.sender == "user" }) return@lockedOnIo
            val current = chat.messages.firstOrNull { it.sender == "ai" }
            // Already in step (another core's sync may have stored it): the shown list follows the store.
            if (current?.content == opening || (current == null && opening.isBlank())) {
                if (_currentChatId.value == chatId) _chatHistory.value = chat.messages
                return@lockedOnIo
            }
            val rest = chat.messages.filterNot { it === current }
            val messages = if (opening.isBlank()) rest else listOf(current?.copy(content = opening) ?: ChatMessage(sender = "ai", content = opening)) + rest
            chatHistoryManager.saveChatHistory(chat.copy(messages = messages))
            if (_currentChatId.value == chatId) _chatHistory.value = messages
        }
    }

    /** Runs [block] holding the shared message lock, on IO. */
    private suspend fun lockedOnIo(block: suspend () -> Unit) = withContext(Dispatchers.IO) { messageMutex.withLock { block() } }

    private companion object {
        /** Shared by every chat service core's delegate, as they all write the one chat store; taken on IO, so a caller whose dispatcher stops leaves it free. */
        val messageMutex = Mutex()
    }
}
