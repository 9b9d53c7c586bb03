package com.ai.assistance.operit.services

import android.content.Context
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.services.core.ApiConfigDelegate
import com.ai.assistance.operit.services.core.AttachmentDelegate
import com.ai.assistance.operit.services.core.ChatHistoryDelegate
import com.ai.assistance.operit.services.core.MessageCoordinationDelegate
import com.ai.assistance.operit.services.core.MessageProcessingDelegate
import com.ai.assistance.operit.services.core.TokenStatsDelegate
import com.ai.assistance.operit.services.core.UiStateDelegate
import com.ai.assistance.operit.api.voice.VoiceServiceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import com.ai.assistance.operit.ui.permissions.ToolPermissionSystem
import kotlinx.coroutines.launch

/** The chat engine shared by the chat screen, the floating window, tools and the web bridge. */
class ChatServiceCore(
    context: Context,
    val coroutineScope: CoroutineScope
) {
    private val appContext = context.applicationContext
    val enhancedAiService: EnhancedAIService by lazy { EnhancedAIService(appContext) }

    val apiConfigDelegate = ApiConfigDelegate(appContext, coroutineScope)
    val chatHistoryDelegate = ChatHistoryDelegate(appContext, coroutineScope)
    val messageProcessingDelegate = MessageProcessingDelegate(
        appContext, coroutineScope, chatHistoryDelegate, apiConfigDelegate
    ) { enhancedAiService }
    val uiStateDelegate = UiStateDelegate()
    val tokenStatsDelegate = TokenStatsDelegate(chatHistoryDelegate)
    val messageCoordinationDelegate = MessageCoordinationDelegate(
        appContext, coroutineScope, chatHistoryDelegate, apiConfigDelegate, messageProcessingDelegate,
        tokenStatsDelegate, uiStateDelegate
    )

    val attachmentDelegate = AttachmentDelegate()

    val currentChatId: StateFlow<String?> get() = chatHistoryDelegate.currentChatId
    val chatHistories: StateFlow<List<ChatHistory>> get() = chatHistoryDelegate.chatHistories
    val chatHistory get() = chatHistoryDelegate.chatHistory
    val activeStreamingChatIds: Flow<Set<String>> get() = messageProcessingDelegate.activeStreamingChatIds

    /** The context window size recorded for the current chat (0 before its first reply). */
    val currentWindowSizeFlow: Flow<Int>
        get() = combine(currentChatId, chatHistories) { id, list -> list.firstOrNull { it.id == id }?.currentWindowSize ?: 0 }

    /** Auto-read segments, spoken in order by the selected TTS profile's voice service. */
    private val speechQueue = Channel<Pair<String, Boolean>>(Channel.UNLIMITED)

    init {
        messageProcessingDelegate.speaker = { text, isFirstSegment -> speechQueue.trySend(text to isFirstSegment) }
        coroutineScope.launch {
            for ((text, isFirstSegment) in speechQueue) {
                runCatching { VoiceServiceFactory.getInstance(appContext).speak(text, interrupt = isFirstSegment) }
            }
        }
        coroutineScope.launch {
            ToolPermissionSystem.getInstance(appContext).masterSwitchFlow.collect { uiStateDelegate.updateMasterPermissionLevel(it) }
        }
    }

    fun updateUserMessage(text: String) = messageProcessingDelegate.updateUserMessage(text)

    suspend fun createNewChat(): String = chatHistoryDelegate.createNewChat()

    suspend fun switchChat(chatId: String) = chatHistoryDelegate.switchChat(chatId)

    /** Switches chats from a non-suspending caller (e.g. the floating window's recent chats). */
    fun switchChatLocal(chatId: String) {
        coroutineScope.launch { switchChat(chatId) }
    }

    /** Sends the typed message to the current chat, making a chat first when there is none. */
    suspend fun sendUserMessage(isContinuationInput: Boolean = false): Job? {
        val chatId = currentChatId.value ?: createNewChat()
        return messageProcessingDelegate.sendUserMessage(chatId)
    }

    fun cancelMessage(chatId: String) = messageProcessingDelegate.cancelMessage(chatId)

    fun clearAttachments() = attachmentDelegate.clearAttachments()
}
