/*
 * Carries out the AI's chat-management tools against the shared chat store reached through
 * ChatHistoryManager, plus a ChatServiceCore engine that is created lazily on its own IO scope.
 * Tools that create, switch or send go through ensureCore, which builds the engine once and
 * completes the connection deferred. stopChatService cancels that scope and resets the core, the
 * scope and the deferred, so the next ensureCore starts fresh. Listing, finding, reading, renaming
 * and deleting go straight to the store and do not start the engine. Bad or missing input is
 * answered with a failed ToolResult built by fail.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.core.tools.CharacterCardListResultData
import com.ai.assistance.operit.core.tools.ChatCallResultData
import com.ai.assistance.operit.core.tools.ChatCallTurnInfo
import com.ai.assistance.operit.core.tools.StringResultData
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.data.model.ToolResult
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.data.repository.loadChatMessagesDesc
import com.ai.assistance.operit.data.repository.loadChatMessagesRange
import com.ai.assistance.operit.services.ChatServiceCore
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The AI's chat-management tools. They run on a chat engine ([ChatServiceCore]) of their own,
 * started by start_chat_service, over the app's one chat store, so the chats they create, rename,
 * fill or delete are the chats of the chat screen.
 */
class StandardChatManagerTool(context: Context) {
    /**
     * Falls back to the given context when applicationContext is null, so the engine and the store
     * use one long-lived context where there is one.
     */
    val appContext: Context = context.applicationContext ?: context
    /**
     * Looked up through getInstance on every access rather than cached in a field.
     */
    private val historyManager get() = ChatHistoryManager.getInstance(appContext)

    /**
     * Volatile, so a core set or cleared on one thread is seen by the unlocked check in ensureCore
     * and by agentStatus on another thread; core and coreScope are always set and cleared
     * together.
     */
    @Volatile private var core: ChatServiceCore? = null
    @Volatile private var coreScope: CoroutineScope? = null
    /**
     * Completed by ensureCore or onServiceConnected, and replaced with a fresh, uncompleted
     * deferred on stop and on disconnect; anyone who read connectionDeferred earlier keeps the old
     * instance.
     */
    private var connection = CompletableDeferred<Boolean>()

    /** Completes once the chat engine is up. */
    val connectionDeferred: Deferred<Boolean> get() = connection

    /** Connection for binding an app service that hosts the chat engine; connected means ready. */
    val serviceConnection: ServiceConnection = object : ServiceConnection {
        // complete returns false and changes nothing if ensureCore has already completed this
        // deferred.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) { connection.complete(true) }
        // Disconnect leaves core in place; it only makes the next wait on the deferred suspend
        // again.
        override fun onServiceDisconnected(name: ComponentName?) { connection = CompletableDeferred() }
    }

    /** A tool call found in a reply: its XML spans [start, end). */
    data class ChatCallToolXmlMatch(val start: Int, val end: Int, val toolName: String, val xml: String)

    /**
     * Blank values count as absent, so a parameter given as "" or as spaces falls back to the same
     * default as a missing one.
     */
    private fun param(tool: AITool, name: String) = tool.parameters.find { it.name == name }?.value?.takeIf { it.isNotBlank() }

    private fun ok(tool: AITool, text: String) = ToolResult(tool.name, true, StringResultData(text))

    /**
     * A failure carries an empty string result, and the message goes in error.
     */
    private fun fail(tool: AITool, error: String) = ToolResult(tool.name, false, StringResultData(""), error = error)

    /**
     * Double-checked creation: the unlocked read returns an existing core, and the second read
     * inside synchronized stops two callers from each building an engine. Nothing inside the lock
     * suspends.
     */
    private suspend fun ensureCore(): ChatServiceCore {
        core?.let { return it }
        synchronized(this) {
            core?.let { return it }
            // SupervisorJob keeps one failing child from cancelling the engine's other work; the
            // scope is stored so that stopChatService can cancel it.
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            coreScope = scope
            return ChatServiceCore(appContext, scope).also {
                core = it
                // Completing here makes the in-process engine count as connected without any
                // service binding.
                connection.complete(true)
            }
        }
    }

    /**
     * Returns null both when chat_id is missing or blank and when no chat has that id; callers
     * turn either case into a "No chat" failure.
     */
    private suspend fun requireChat(tool: AITool): ChatHistory? =
        param(tool, "chat_id")?.let { historyManager.getChatHistory(it) }

    /**
     * By the time of the wait below, ensureCore has already completed the current connection
     * deferred.
     */
    suspend fun startChatService(tool: AITool): ToolResult {
        ensureCore()
        return if (awaitServiceConnection()) ok(tool, "Chat service started") else fail(tool, "Chat service did not start")
    }

    suspend fun stopChatService(tool: AITool): ToolResult {
        // Read before clearing, so the message can tell a real stop from a no-op.
        val running = core != null
        // Cancelling the scope ends every coroutine the engine launched in it.
        coreScope?.cancel()
        core = null
        coreScope = null
        // A fresh deferred makes later waits suspend until ensureCore runs again.
        connection = CompletableDeferred()
        return ok(tool, if (running) "Chat service stopped" else "Chat service was not running")
    }

    suspend fun createNewChat(tool: AITool): ToolResult {
        val chatService = ensureCore()
        val chatId = chatService.createNewChat()
        // The title, when one is given, is written straight to the store after the engine has
        // created the chat.
        param(tool, "title")?.let { historyManager.updateChatTitle(chatId, it) }
        // Waits at most 5 seconds; on a timeout the null is dropped and the chat is still reported
        // as created.
        withTimeoutOrNull(5_000) { awaitChatSwitched(chatService, chatId) }
        return ok(tool, "Created chat $chatId")
    }

    /** Chats sorted by "sort_by" (updatedAt, createdAt, messageCount) and "sort_order", at most "limit". */
    suspend fun listChats(tool: AITool): ToolResult {
        // Takes a single snapshot of the store's chat list.
        val chats = historyManager.chatHistoriesFlow.first()
        // Loads every chat in full to count its messages, which is one store read per chat; a chat
        // that cannot be loaded counts as 0.
        val counts = chats.associate { it.id to (historyManager.getChatHistory(it.id)?.messages?.size ?: 0) }
        val sortBy = param(tool, "sort_by") ?: "updatedAt"
        val sortOrder = param(tool, "sort_order") ?: "desc"
        val limit = param(tool, "limit")?.toIntOrNull() ?: chats.size
        // Sorting runs before take, so the limit keeps the first chats of the sorted order rather
        // than of the store's order.
        val sorted = chats.sortedWith { a, b -> compareChatHistories(sortBy, sortOrder, counts, a, b) }.take(limit)
        return ok(tool, describeChats(sorted, counts))
    }

    /** Chats whose title contains "query" (case-insensitive). */
    suspend fun findChat(tool: AITool): ToolResult {
        val query = param(tool, "query") ?: return fail(tool, "Parameter query is required")
        // A plain substring match: "work" finds both "Homework" and "WORK notes".
        val found = historyManager.chatHistoriesFlow.first().filter { it.title.contains(query, ignoreCase = true) }
        if (found.isEmpty()) return fail(tool, "No chat matches \"$query\"")
        // An empty count map leaves the message counts out of every line.
        return ok(tool, describeChats(found, emptyMap()))
    }

    /**
     * Each line is "id: title", and " (n messages)" is added only when counts holds that id.
     */
    private fun describeChats(chats: List<ChatHistory>, counts: Map<String, Int>): String =
        if (chats.isEmpty()) "No chats" else chats.joinToString("\n") { chat ->
            "${chat.id}: ${chat.title}" + (counts[chat.id]?.let { " ($it messages)" } ?: "")
        }

    suspend fun switchChat(tool: AITool): ToolResult {
        val chat = requireChat(tool) ?: return fail(tool, "No chat ${param(tool, "chat_id")}")
        val chatService = ensureCore()
        chatService.switchChat(chat.id)
        // Same 5-second cap as in createNewChat; a timeout still reports the switch as done.
        withTimeoutOrNull(5_000) { awaitChatSwitched(chatService, chat.id) }
        return ok(tool, "Switched to chat ${chat.id}: ${chat.title}")
    }

    suspend fun deleteChat(tool: AITool): ToolResult {
        val chatId = param(tool, "chat_id") ?: return fail(tool, "Parameter chat_id is required")
        // Goes straight to the store, so the engine is neither needed nor started.
        return if (historyManager.deleteChatHistory(chatId)) ok(tool, "Deleted chat $chatId") else fail(tool, "Chat $chatId could not be deleted")
    }

    suspend fun updateChatTitle(tool: AITool): ToolResult {
        val chat = requireChat(tool) ?: return fail(tool, "No chat ${param(tool, "chat_id")}")
        val title = param(tool, "title") ?: return fail(tool, "Parameter title is required")
        historyManager.updateChatTitle(chat.id, title)
        return ok(tool, "Renamed chat ${chat.id} to $title")
    }

    /** The last "limit" messages of a chat (all when not given). */
    suspend fun getChatMessages(tool: AITool): ToolResult {
        val chat = requireChat(tool) ?: return fail(tool, "No chat ${param(tool, "chat_id")}")
        // Clamped to the chat's size: limit=50 on a 12-message chat becomes 12, and a negative
        // limit becomes 0.
        val limit = (param(tool, "limit")?.toIntOrNull() ?: chat.messages.size).coerceIn(0, chat.messages.size)
        // The store's newest-first page, put back in chat order.
        val latest = historyManager.loadChatMessagesDesc(chat.id, limit = limit).asReversed()
        // Index of the first message returned: a 30-message chat with limit 10 gives 20, so lines
        // [20] to [29] are printed.
        val from = chat.messages.size - limit
        // The older messages come from the loaded chat and the newest limit come from the page, so
        // describeMessages can index by absolute position.
        return ok(tool, describeMessages(chat.copy(messages = chat.messages.take(from) + latest), from, chat.messages.size))
    }

    /** Messages from "start_index" (inclusive) to "end_index" (exclusive), counted from 0. */
    suspend fun getChatMessagesRange(tool: AITool): ToolResult {
        val chat = requireChat(tool) ?: return fail(tool, "No chat ${param(tool, "chat_id")}")
        val start = param(tool, "start_index")?.toIntOrNull() ?: 0
        val end = param(tool, "end_index")?.toIntOrNull() ?: chat.messages.size
        // start == end is allowed and prints "No messages"; a negative start, a start after end,
        // or an end past the chat's size fails before anything is loaded.
        if (start < 0 || start > end || end > chat.messages.size) {
            return fail(tool, "Range $start..$end is outside the ${chat.messages.size} messages")
        }
        // The store's range loader counts both ends in.
        val range = historyManager.loadChatMessagesRange(chat.id, start, end - 1)
        // The same splice as in getChatMessages: the messages before start stay in place, so
        // indices start to end-1 line up with the loaded range.
        return ok(tool, describeMessages(chat.copy(messages = chat.messages.take(start) + range), start, end))
    }

    /**
     * Indices are absolute positions in the chat, not positions within the returned slice.
     */
    private fun describeMessages(chat: ChatHistory, from: Int, to: Int): String =
        (from until to).joinToString("\n") { "[$it] ${chat.messages[it].sender}: ${chat.messages[it].content}" }
            .ifEmpty { "No messages" }

    /** Sends "message" to a chat ("chat_id", else the current one) and returns the AI's reply. */
    suspend fun sendMessageToAI(tool: AITool): ToolResult {
        val message = param(tool, "message") ?: return fail(tool, "Parameter message is required")
        val chatService = ensureCore()
        // With chat_id, an unknown id fails before anything is sent, and the engine is switched to
        // that chat first. Without it, the current chat is used, or a new chat is created when
        // there is none.
        val chatId = param(tool, "chat_id")?.also {
            if (historyManager.getChatHistory(it) == null) return fail(tool, "No chat $it")
            chatService.switchChat(it)
            withTimeoutOrNull(5_000) { awaitChatSwitched(chatService, it) }
        } ?: chatService.currentChatId.value ?: chatService.createNewChat()
        chatService.updateUserMessage(message)
        // A null job means nothing was sent, and that is reported as a failure.
        val job = chatService.messageProcessingDelegate.sendUserMessage(chatId, message)
            ?: return fail(tool, "The message was not sent")
        // The reply is read from the store only after the send job has finished and
        // awaitStreamingChatSet has returned.
        job.join()
        awaitStreamingChatSet(chatService, chatId)
        // Takes the newest message whose sender is "ai". If this send produced no reply, that can
        // be an earlier reply.
        val reply = historyManager.getChatHistory(chatId)?.messages?.lastOrNull { it.sender == "ai" }?.content
            ?: return fail(tool, "No reply in chat $chatId")
        return ok(tool, reply)
    }

    /** One model call with "message" and no chat history; tool calls in the reply become turns. */
    suspend fun callChatModel(tool: AITool): ToolResult {
        val message = param(tool, "message") ?: return fail(tool, "Parameter message is required")
        // Only "true" in any letter case turns tools on; any other value, or no value, leaves them
        // off.
        val enableTools = param(tool, "enable_tools")?.toBoolean() ?: false
        val reply = StringBuilder()
        return try {
            // The whole streamed reply is gathered before any parsing starts.
            EnhancedAIService(appContext).sendMessage(message, emptyList(), enableTools).collect { reply.append(it) }
            val text = reply.toString()
            // end is range.last + 1, so substring(start, end) is exactly the match and end is
            // exclusive.
            val matches = TOOL_XML.findAll(text)
                .map { ChatCallToolXmlMatch(it.range.first, it.range.last + 1, it.groupValues[1], it.value) }
                .sortedWith(ChatCallToolXmlMatchStartComparator()).toList()
            val turns = mutableListOf(ChatCallTurnInfo("user", message))
            // Example: "Hi <tool name="x">…</tool> done" gives the turns user, assistant "Hi",
            // tool_call x and assistant "done".
            var position = 0
            for (match in matches) {
                // Text between tool calls is trimmed and dropped when empty, so calls that follow
                // each other directly add no blank assistant turns.
                text.substring(position, match.start).trim().takeIf { it.isNotEmpty() }?.let { turns += ChatCallTurnInfo("assistant", it) }
                turns += ChatCallTurnInfo("tool_call", match.xml, toolName = match.toolName)
                position = match.end
            }
            val rest = text.substring(position).trim()
            if (rest.isNotEmpty()) turns += ChatCallTurnInfo("assistant", rest)
            // The text after the last tool call becomes the final content, or the whole reply when
            // there are no tool calls; the finish reason is always "stop".
            ToolResult(tool.name, true, ChatCallResultData(rest, turns, "stop"))
        } catch (e: Exception) {
            // An exception from creating the service, streaming or parsing becomes a failed result
            // carrying its message.
            fail(tool, "Chat model call failed: ${e.message}")
        }
    }

    /** Whether the chat service runs, the current chat and the chats with a reply streaming. */
    suspend fun agentStatus(tool: AITool): ToolResult {
        // Reads core without calling ensureCore, so asking for the status never starts the engine.
        val chatService = core ?: return ok(tool, "Chat service: stopped")
        // first takes the current set of chats that have a reply streaming.
        val streaming = chatService.activeStreamingChatIds.first()
        return ok(
            tool,
            "Chat service: running\nCurrent chat: ${chatService.currentChatId.value ?: "none"}\n" +
                "Streaming: ${if (streaming.isEmpty()) "none" else streaming.joinToString()}"
        )
    }

    suspend fun listCharacterCards(tool: AITool): ToolResult {
        // Each card is mapped to one info entry, so the count always equals the list length.
        val cards = CharacterCardManager.getInstance(appContext).getAllCharacterCards()
        val infos = cards.map {
            CharacterCardListResultData.CharacterCardInfo(it.id, it.name, it.description, it.isDefault, it.createdAt, it.updatedAt)
        }
        return ToolResult(tool.name, true, CharacterCardListResultData(infos.size, infos))
    }

    /** Digits of a count (anything else reads as 0). */
    fun toSortableNumber(value: String): Long = value.trim().toLongOrNull() ?: 0L

    /**
     * Reads the local time in the device's current zone, so the same value gives different millis
     * after a zone change.
     */
    fun toEpochMillis(time: LocalDateTime): Long = time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    private companion object {
        // DOT_MATCHES_ALL lets a tool block span several lines, and the lazy .*? stops at the
        // first closing tag, so two blocks in a row match separately; group 1 is the tool name.
        val TOOL_XML = Regex("<tool name=\"([^\"]+)\">.*?</tool>", RegexOption.DOT_MATCHES_ALL)
    }
}
