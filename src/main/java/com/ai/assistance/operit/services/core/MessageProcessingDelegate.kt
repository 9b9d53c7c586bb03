package com.ai.assistance.operit.services.core

import android.content.Context
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.core.chat.AIMessageManager
import com.ai.assistance.operit.core.chat.clearResponseStreamState
import com.ai.assistance.operit.core.chat.logMessageTiming
import com.ai.assistance.operit.core.chat.messageTimingNow
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.model.InputProcessingState
import com.ai.assistance.operit.util.AppLogger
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
        @Volatile var firstResponseElapsed: Long? = null
            private set

        fun setFirstResponseElapsed(value: Long?) {
            firstResponseElapsed = value
        }
    }

    private val runtimes = ConcurrentHashMap<String, ChatRuntime>()
    private val _activeStreamingChatIds = MutableStateFlow<Set<String>>(emptySet())
    val activeStreamingChatIds: StateFlow<Set<String>> = _activeStreamingChatIds.asStateFlow()
    private val _userMessage = MutableStateFlow("")
    val userMessage: StateFlow<String> = _userMessage.asStateFlow()
    private val _scrollToBottomEvent = MutableSharedFlow<String?>(extraBufferCapacity = 1)
    val scrollToBottomEvent: SharedFlow<String?> = _scrollToBottomEvent
    private val _nonFatalErrorEvent = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val nonFatalErrorEvent: SharedFlow<String> = _nonFatalErrorEvent
    private var lastScrollEmitAt = 0L

    private val _inputProcessingStates = MutableStateFlow<Map<String, InputProcessingState>>(emptyMap())
    /** The processing state of each chat's running turn (connecting, receiving, error). */
    val inputProcessingStates: StateFlow<Map<String, InputProcessingState>> = _inputProcessingStates.asStateFlow()

    /** Called with the chat id once a turn has ended and its reply is stored. */
    var onTurnFinished: ((String) -> Unit)? = null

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

    fun tryEmitScrollToBottomThrottled(chatId: String?) {
        val now = messageTimingNow()
        if (now - lastScrollEmitAt < SCROLL_THROTTLE_MS) return
        lastScrollEmitAt = now
        _scrollToBottomEvent.tryEmit(chatId)
    }

    fun getIsAutoReadEnabled(): Boolean = apiConfigDelegate.enableAutoRead.value

    fun speakMessage(text: String, usePreciseQueue: Boolean) {
        speaker?.invoke(text, usePreciseQueue)
    }

    /** Sends the typed message (or [messageText]) of [chatId]; returns the job of the turn. */
    fun sendUserMessage(chatId: String, messageText: String = _userMessage.value): Job? {
        val text = messageText.trim()
        if (text.isEmpty() || runtimes.containsKey(chatId)) return null
        _userMessage.value = ""
        val runtime = ChatRuntime(chatId)
        runtimes[chatId] = runtime
        _activeStreamingChatIds.value = _activeStreamingChatIds.value + chatId
        val job = coroutineScope.launch {
            try {
                runTurn(runtime, text)
            } finally {
                runtimes.remove(chatId)
                clearResponseStreamState(chatId)
                _activeStreamingChatIds.value = _activeStreamingChatIds.value - chatId
            }
        }
        runtime.job = job
        AIMessageManager.activeMessageProcessingControllerByChatId[chatId] = job
        return job
    }

    fun cancelMessage(chatId: String) {
        runtimes[chatId]?.job?.cancel()
        getEnhancedAiService().cancelConversation()
    }

    private suspend fun runTurn(runtime: ChatRuntime, text: String) {
        val chatId = runtime.chatId
        val startedAt = messageTimingNow()
        val history = if (chatHistoryDelegate._currentChatId.value == chatId) chatHistoryDelegate._chatHistory.value
        else chatHistoryDelegate.chatHistoryManager.getChatHistory(chatId)?.messages ?: emptyList()
        addMessageToChat(chatId, ChatMessage(sender = "user", content = text))
        val config = apiConfigDelegate.activeChatModelConfig.value
        val aiMessage = Ref.ObjectRef<ChatMessage>().apply {
            element = ChatMessage(sender = "ai", content = "", timestamp = System.currentTimeMillis() + 1,
                provider = config?.apiProviderTypeId ?: "", modelName = config?.modelName ?: "")
        }
        addAiMessageToChat(chatId, aiMessage)
        val service = getEnhancedAiService()
        AIMessageManager.activeEnhancedAiServiceByChatId[chatId] = service
        ConfigChangedNotifier(apiConfigDelegate, service).invoke()
        val failure = Ref.ObjectRef<Throwable?>()
        try {
            coroutineScope {
                val stateJob = launch { collectInputProcessingState(service, chatId) }
                val source = service.sendMessage(text, history, enableTools = apiConfigDelegate.enableTools.value)
                // Errors end the shared stream normally and are reported after it.
                val guarded = stream<String> {
                    try {
                        source.collect { chunk ->
                            if (runtime.firstResponseElapsed == null) {
                                runtime.setFirstResponseElapsed(messageTimingNow() - startedAt)
                                logMessageTiming("delegate.firstResponseChunk", startedAt, "chatId=$chatId")
                            }
                            emit(chunk)
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        failure.element = e
                    }
                }
                val shared = guarded.share(this, replay = Int.MAX_VALUE, started = StreamStart.LAZILY)
                streamAiReply(
                    scope = this,
                    sharedCharStream = shared,
                    isWaifuModeEnabled = Ref.BooleanRef(),
                    didStreamAutoRead = Ref.BooleanRef(),
                    aiMessage = aiMessage,
                    chatId = chatId
                )
                stateJob.cancel()
            }
        } finally {
            failure.element?.let { e ->
                AppLogger.e(TAG, "AI reply failed for chat $chatId", e)
                aiMessage.element = aiMessage.element.copy(content = aiMessage.element.content + "\n\nError: ${e.message}")
                _nonFatalErrorEvent.tryEmit(e.message ?: e.toString())
            }
            // Updates the reply only where it still is: one the user deleted during the turn stays deleted.
            addMessageToChat(chatId, aiMessage.element, updateOnly = true)
            ChatTokenSaver(
                chatId, chatHistoryDelegate, service.inputTokenCount, service.outputTokenCount,
                service.inputTokenCount + service.outputTokenCount
            )(coroutineScope)
            logMessageTiming("delegate.turnDone", startedAt, "chatId=$chatId")
            if (failure.element == null) onTurnFinished?.invoke(chatId)
        }
    }

    companion object {
        private const val TAG = "MessageProcessingDelegate"
        private const val SCROLL_THROTTLE_MS = 200L
    }
}
