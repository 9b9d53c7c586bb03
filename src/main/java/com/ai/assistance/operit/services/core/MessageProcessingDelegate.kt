/*
 * Runs one AI turn per chat and streams its reply into the chat history. sendUserMessage registers
 * a per-chat ChatRuntime, launches runTurn in the delegate's scope and removes the runtime when
 * that job ends, so a chat can have only one turn at a time. runTurn reads the history, stores the
 * user message and an empty AI message, and asks the service for a reply stream. It wraps that
 * stream so exceptions are kept instead of thrown, then shares it between the reply streamer and,
 * in waifu mode, a segmenter that stores each sentence as its own message. Revision events from
 * the source change the tracked text under a mutex. After the stream ends, the finally block adds
 * any error, writes the final message, saves token counts and calls onTurnFinished when there was
 * no failure.
 */
package com.ai.assistance.operit.services.core

import android.content.Context
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.core.chat.AIMessageManager
import com.ai.assistance.operit.core.chat.clearResponseStreamState
import com.ai.assistance.operit.core.chat.logMessageTiming
import com.ai.assistance.operit.core.chat.messageTimingNow
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.model.InputProcessingState
import com.ai.assistance.operit.data.preferences.WaifuPreferences
import com.ai.assistance.operit.util.AppLogger
import com.ai.assistance.operit.util.WaifuMessageProcessor
import com.ai.assistance.operit.util.stream.TextStreamEventCarrier
import com.ai.assistance.operit.util.stream.TextStreamEventType
import com.ai.assistance.operit.util.stream.TextStreamRevisionTracker
import com.ai.assistance.operit.util.stream.StreamStart
import com.ai.assistance.operit.util.stream.share
import com.ai.assistance.operit.util.stream.stream
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Sends the user's message of a chat to the AI service and streams the reply into the chat: the
 * user message and the growing AI message are stored through [ChatHistoryDelegate].
 */
class MessageProcessingDelegate(
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val chatHistoryDelegate: ChatHistoryDelegate,
    private val apiConfigDelegate: ApiConfigDelegate,
    private val getEnhancedAiService: () -> EnhancedAIService
) {
    /** Per-chat state of the turn that is running. */
    class ChatRuntime(val chatId: String) {
        @Volatile var job: Job? = null
        /**
         * The setter is private, so code outside this class writes it only through
         * setFirstResponseElapsed.
         */
        @Volatile var firstResponseElapsed: Long? = null
            private set

        fun setFirstResponseElapsed(value: Long?) {
            firstResponseElapsed = value
        }
    }

    /**
     * Holds one entry per chat with a running turn. While a chat's key is present, sendUserMessage
     * refuses a new send for that chat, and the entry is removed in the turn job's finally block.
     */
    private val runtimes = ConcurrentHashMap<String, ChatRuntime>()
    /**
     * Tracks the same chat ids as the keys of runtimes, and is updated by building a new set each
     * time so that collectors see each change.
     */
    private val _activeStreamingChatIds = MutableStateFlow<Set<String>>(emptySet())
    val activeStreamingChatIds: StateFlow<Set<String>> = _activeStreamingChatIds.asStateFlow()
    private val _userMessage = MutableStateFlow("")
    val userMessage: StateFlow<String> = _userMessage.asStateFlow()
    /**
     * tryEmit never suspends. With one buffer slot, a second scroll event sent while a collector
     * is still busy is dropped, and tryEmit returns false.
     */
    private val _scrollToBottomEvent = MutableSharedFlow<String?>(extraBufferCapacity = 1)
    val scrollToBottomEvent: SharedFlow<String?> = _scrollToBottomEvent
    /**
     * Eight slots let a burst of error messages wait for a slow collector. Past that, tryEmit
     * drops the message instead of blocking the turn.
     */
    private val _nonFatalErrorEvent = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val nonFatalErrorEvent: SharedFlow<String> = _nonFatalErrorEvent
    /**
     * Time of the last scroll event that passed the throttle, on the messageTimingNow clock.
     * Starting at 0 lets the first call through.
     */
    private var lastScrollEmitAt = 0L

    private val _inputProcessingStates = MutableStateFlow<Map<String, InputProcessingState>>(emptyMap())
    /** The processing state of each chat's running turn (connecting, receiving, error). */
    val inputProcessingStates: StateFlow<Map<String, InputProcessingState>> = _inputProcessingStates.asStateFlow()

    /** Called with the chat id once a turn has ended and its reply is stored. */
    var onTurnFinished: ((String) -> Unit)? = null

    /**
     * Builds a new map with this chat's entry replaced and stores it, so the StateFlow emits.
     * Entries are only added or overwritten here, never removed.
     */
    fun setInputProcessingState(chatId: String, state: InputProcessingState) {
        _inputProcessingStates.value = _inputProcessingStates.value + (chatId to state)
    }

    /** Speaks reply text when auto-read is on; set by the host that owns a voice service. */
    var speaker: ((String, Boolean) -> Unit)? = null

    fun updateUserMessage(text: String) {
        _userMessage.value = text
    }

    suspend fun addMessageToChat(chatId: String, message: ChatMessage, updateOnly: Boolean = false) {
        chatHistoryDelegate.addMessageToChat(chatId, message, updateOnly)
    }

    /**
     * Lets at most one scroll event through per SCROLL_THROTTLE_MS, and drops calls inside that
     * window silently. For example, with calls at 1000, 1150 and 1250, the call at 1150 is dropped
     * and the one at 1250 passes. The timestamp is updated even if tryEmit then fails.
     */
    fun tryEmitScrollToBottomThrottled(chatId: String?) {
        val now = messageTimingNow()
        if (now - lastScrollEmitAt < SCROLL_THROTTLE_MS) return
        lastScrollEmitAt = now
        _scrollToBottomEvent.tryEmit(chatId)
    }

    fun getIsAutoReadEnabled(): Boolean = apiConfigDelegate.enableAutoRead.value

    /**
     * Does nothing while no speaker is set.
     */
    fun speakMessage(text: String, usePreciseQueue: Boolean) {
        speaker?.invoke(text, usePreciseQueue)
    }

    /**
     * Sends the typed message (or [messageText]) of [chatId]; returns the job of the turn. With
     * [shownUserMessages], the chat's last that many user messages already show the text (waifu
     * merge send): they stay as they are and are not sent again as history.
     */
    fun sendUserMessage(chatId: String, messageText: String = _userMessage.value, shownUserMessages: Int = 0): Job? {
        // A blank text or a chat that already has a turn returns null. In that case the typed
        // draft is left untouched.
        val text = messageText.trim()
        if (text.isEmpty() || runtimes.containsKey(chatId)) return null
        // The draft is cleared only once the send is accepted, and it is cleared even when
        // messageText was passed in explicitly.
        _userMessage.value = ""
        val runtime = ChatRuntime(chatId)
        // The runtime is registered before the job starts, so the busy check sees the chat at
        // once.
        runtimes[chatId] = runtime
        _activeStreamingChatIds.value = _activeStreamingChatIds.value + chatId
        // The finally block undoes the registration whether the turn finishes, throws or is
        // cancelled. It also clears the chat's response stream state.
        val job = coroutineScope.launch {
            try {
                runTurn(runtime, text, shownUserMessages)
            } finally {
                runtimes.remove(chatId)
                clearResponseStreamState(chatId)
                _activeStreamingChatIds.value = _activeStreamingChatIds.value - chatId
            }
        }
        // The job is also published in AIMessageManager under the chat id, so code outside this
        // delegate can reach the running turn.
        runtime.job = job
        AIMessageManager.activeMessageProcessingControllerByChatId[chatId] = job
        return job
    }

    /**
     * Cancels this chat's job if there is one, and always calls cancelConversation on the service
     * that getEnhancedAiService returns.
     */
    fun cancelMessage(chatId: String) {
        runtimes[chatId]?.job?.cancel()
        getEnhancedAiService().cancelConversation()
    }

    private suspend fun runTurn(runtime: ChatRuntime, text: String, shownUserMessages: Int) {
        val chatId = runtime.chatId
        val startedAt = messageTimingNow()
        // Uses the in-memory history for the chat on screen, otherwise loads it, and treats a
        // missing history as empty. dropLast removes the already-shown user messages: with 10
        // messages and shownUserMessages 3, 7 are sent. The history is read before the user
        // message is stored, so the new text reaches the service only through the text argument.
        val history = (if (chatHistoryDelegate._currentChatId.value == chatId) chatHistoryDelegate._chatHistory.value
        else chatHistoryDelegate.chatHistoryManager.getChatHistory(chatId)?.messages ?: emptyList()).dropLast(shownUserMessages)
        // When shownUserMessages is above 0, the text is already in the chat as those messages, so
        // nothing new is stored.
        if (shownUserMessages == 0) addMessageToChat(chatId, ChatMessage(sender = "user", content = text))
        // Waifu mode (its settings screen): the reply comes as separate sentence messages, each after a typing delay.
        val waifu = WaifuPreferences.getInstance(context).getSnapshot()
        // Held in a ref and handed to streamAiReply and StreamChunkHandler. Any write to element
        // is therefore seen by them and by the finally block below.
        val isWaifuModeEnabled = Ref.BooleanRef().apply { element = waifu.enableWaifuMode }
        val service = getEnhancedAiService()
        // Records which service instance serves this chat's turn.
        AIMessageManager.activeEnhancedAiServiceByChatId[chatId] = service
        ConfigChangedNotifier(apiConfigDelegate, service).invoke()
        // The config that answers: a character card's fixed one, else the active one.
        val config = apiConfigDelegate.modelConfigManager.getModelConfig(service.configId)
        // The +1 ms puts the AI message after anything stamped in the current millisecond.
        // Provider and model are left empty when no config is found.
        val aiMessage = Ref.ObjectRef<ChatMessage>().apply {
            element = ChatMessage(sender = "ai", content = "", timestamp = System.currentTimeMillis() + 1,
                provider = config?.apiProviderTypeId ?: "", modelName = config?.modelName ?: "")
        }
        // Waifu mode stores no placeholder message here; its segments are added as new messages
        // instead.
        if (!isWaifuModeEnabled.element) addAiMessageToChat(chatId, aiMessage)
        // Receives the exception caught inside the guarded stream and is read after the stream has
        // ended.
        val failure = Ref.ObjectRef<Throwable?>()
        try {
            // coroutineScope returns only after every child launched inside it has finished. This
            // is why stateJob is cancelled at the end of the block.
            coroutineScope {
                // Keeps updating this chat's processing state until it is cancelled after the
                // reply has been finalized.
                val stateJob = launch { collectInputProcessingState(service, chatId) }
                // The tool setting is read once, at send time.
                val source = service.sendMessage(text, history, enableTools = apiConfigDelegate.enableTools.value)
                // Errors end the shared stream normally and are reported after it.
                val guarded = stream<String> {
                    // CancellationException is rethrown so that cancelling the turn still stops
                    // the stream. Any other exception is stored and the stream ends normally, so
                    // every consumer finishes and the error is reported in the finally block.
                    try {
                        source.collect { chunk -> emit(chunk) }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        failure.element = e
                    }
                }
                // One upstream collection feeds both the reply streamer and the waifu segmenter.
                // The unlimited replay lets a consumer that starts later still receive every
                // chunk.
                val shared = guarded.share(this, replay = Int.MAX_VALUE, started = StreamStart.LAZILY)
                // The reply's text is kept by a revision tracker; savepoint / rollback events of the
                // source (when it carries them) revise it under the same lock.
                val revisionMutex = Mutex()
                val revisionTracker = TextStreamRevisionTracker()
                // Starts as the placeholder AI message and is the ref that the chunk handler and
                // RevisionFinalizer both work on.
                val heldMessage = Ref.ObjectRef<ChatMessage?>().apply { element = aiMessage.element }
                // Only a source that implements TextStreamEventCarrier yields revision events. For
                // any other source, revisionJob is null.
                val revisionJob = (source as? TextStreamEventCarrier)?.let { carrier ->
                    launch {
                        carrier.eventChannel.collect { event ->
                            revisionMutex.withLock {
                                // Only SAVEPOINT records a savepoint; every other event type is
                                // handled as a rollback to that id.
                                if (event.eventType == TextStreamEventType.SAVEPOINT) revisionTracker.savepoint(event.id)
                                else revisionTracker.rollback(event.id)
                            }
                        }
                    }
                }
                val waifuJob = if (!isWaifuModeEnabled.element) null else launch {
                    // Starts one below the AI message's timestamp, so the first segment gets at
                    // least that timestamp.
                    var lastTimestamp = aiMessage.element.timestamp - 1
                    WaifuMessageProcessor.segmentsWithTypingDelay(shared, waifu.charDelay, waifu.removePunctuation).collect { segment ->
                        lastTimestamp = maxOf(System.currentTimeMillis(), lastTimestamp + 1)
                        addMessageToChat(chatId, aiMessage.element.copy(content = segment, timestamp = lastTimestamp))
                        // Each segment forces a scroll, with no throttle.
                        _scrollToBottomEvent.tryEmit(chatId)
                    }
                }
                // Every ref handed to the handler is new for this turn, so no state carries over
                // from an earlier turn.
                streamAiReply(
                    scope = this,
                    sharedCharStream = shared,
                    isWaifuModeEnabled = isWaifuModeEnabled,
                    didStreamAutoRead = Ref.BooleanRef(),
                    chunkHandler = StreamChunkHandler(
                        hasLoggedFirstChunk = Ref.BooleanRef(),
                        firstResponseElapsed = Ref.ObjectRef(),
                        chatRuntime = runtime,
                        responseStartTime = startedAt,
                        activeChatId = chatId,
                        revisionMutex = revisionMutex,
                        revisionTracker = revisionTracker,
                        effectivePersistTurn = true,
                        isWaifuModeEnabled = isWaifuModeEnabled,
                        lastStreamingPersistAt = Ref.LongRef(),
                        aiMessage = heldMessage,
                        delegate = this@MessageProcessingDelegate,
                        chatId = chatId
                    )
                )
                // Waits until every waifu segment is stored before the revision step runs.
                waifuJob?.join()
                // Runs after the waifu segments and before the state collector is stopped.
                RevisionFinalizer(revisionJob, heldMessage, revisionMutex, revisionTracker)(this)
                // Without this cancel, the collector would keep the enclosing coroutineScope from
                // returning.
                stateJob.cancel()
            }
        } finally {
            // Runs after success, failure or cancellation alike. An error is appended to the reply
            // and also sent as a non-fatal error event.
            failure.element?.let { e ->
                AppLogger.e(TAG, "AI reply failed for chat $chatId", e)
                // For example, reply content "Hi" with error message "timeout" becomes
                // "Hi\n\nError: timeout".
                aiMessage.element = aiMessage.element.copy(content = aiMessage.element.content + "\n\nError: ${e.message}")
                _nonFatalErrorEvent.tryEmit(e.message ?: e.toString())
            }
            // Updates the reply only where it still is: one the user deleted during the turn stays deleted.
            // In waifu mode the segments are stored already; only an error is added after them.
            if (!isWaifuModeEnabled.element) addMessageToChat(chatId, aiMessage.element, updateOnly = true)
            else failure.element?.let { e ->
                addMessageToChat(chatId, aiMessage.element.copy(content = "Error: ${e.message}", timestamp = System.currentTimeMillis()))
            }
            // Token counts are read from the service after the stream has ended, and the total is
            // input plus output. The saver runs on the delegate's scope rather than the turn's
            // scope.
            ChatTokenSaver(
                chatId, chatHistoryDelegate, service.inputTokenCount, service.outputTokenCount,
                service.inputTokenCount + service.outputTokenCount
            )(coroutineScope)
            logMessageTiming("delegate.turnDone", startedAt, "chatId=$chatId")
            // Called only when no exception was caught from the reply stream.
            if (failure.element == null) onTurnFinished?.invoke(chatId)
        }
    }

    companion object {
        private const val TAG = "MessageProcessingDelegate"
        /**
         * Minimum gap between two throttled scroll events, on the messageTimingNow clock.
         */
        private const val SCROLL_THROTTLE_MS = 200L
    }
}
