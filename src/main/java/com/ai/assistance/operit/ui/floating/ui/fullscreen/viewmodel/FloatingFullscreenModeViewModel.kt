package com.ai.assistance.operit.ui.floating.ui.fullscreen.viewmodel

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.AttachmentInfo
import com.ai.assistance.operit.data.model.PromptFunctionType
import com.ai.assistance.operit.data.preferences.WakeWordPreferences
import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel
import com.ai.assistance.operit.ui.floating.FloatContext
import com.ai.assistance.operit.util.AppLogger
import kotlin.jvm.internal.Ref
import com.ai.assistance.operit.api.speech.SpeechPrerollStore
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/**
 * State of the fullscreen voice assistant: the user's text (typed or recognized), the attachment
 * chips, and the AI reply streamed character by character into [aiMessage].
 *
 * Speech goes through [speechManager]: the reply is read aloud in sentence pieces ([trySpeak]) and
 * the recognized text of hold-to-speak or a voice call reaches [handleRecognitionResult].
 */
class FloatingFullscreenModeViewModel(
    context: Context,
    val floatContext: FloatContext
) : ViewModel() {
    private val appContext = context.applicationContext
    val wakePrefs = WakeWordPreferences(appContext)
    val speechManager = FloatingFullscreenSpeechManager(appContext)
    private var lastSpeakJob: Job? = null

    var userMessage by mutableStateOf("")
    var aiMessage by mutableStateOf("")
    var isRecording by mutableStateOf(false)
        private set
    var isWaveActive by mutableStateOf(false)
        private set
    /** True from the start of a capture until its final result (or a cancel): results are taken. */
    var isAwaitingRecognition by mutableStateOf(false)
        private set
    var isThinking by mutableStateOf(false)
        private set
    var isEditMode by mutableStateOf(false)
    var attachScreenContent by mutableStateOf(false)
    var attachNotifications by mutableStateOf(false)
    var attachLocation by mutableStateOf(false)
    var hasOcrSelection by mutableStateOf(false)
    var inactivityTimeoutSeconds by mutableIntStateOf(DEFAULT_INACTIVITY_TIMEOUT_SECONDS)

    private var lastActivityAt = System.currentTimeMillis()
    private var replyDone: CompletableDeferred<Unit>? = null

    init {
        viewModelScope.launch { InactivityTimeoutWatcher(this@FloatingFullscreenModeViewModel).watch() }
        viewModelScope.launch { endVoiceCallWhenInactive() }
        SpeechPrerollStore.pendingWakePhrase?.let { viewModelScope.launch { answerWake() } }
    }

    /** Opened by the wake phrase: greet (when set), wait until the greeting is spoken, then listen. */
    private suspend fun answerWake() {
        SpeechPrerollStore.clearPendingWakePhrase()
        if (wakePrefs.wakeGreetingEnabledFlow.first()) {
            val voice = speechManager.ensureVoiceService()
            val spoke = runCatching { voice.speak(wakePrefs.wakeGreetingTextFlow.first(), true) }.getOrDefault(false)
            if (spoke) WakeGreetingWaiter(voice).await()
        }
        isWaveActive = true
        startVoiceCapture()
    }

    // ---- voice capture ----

    fun startVoiceCapture() {
        touch()
        isRecording = true
        isAwaitingRecognition = true
        viewModelScope.launch {
            speechManager.stopSpeaking()
            if (!speechManager.startListening(continuous = isWaveActive)) isRecording = false
        }
    }

    /** Ends a hold-to-speak capture: [send] keeps (and sends) what was recognized, else it is dropped. */
    fun stopVoiceCapture(send: Boolean) {
        isRecording = false
        // Kept: stopping makes the speech service hand over its final result, which is sent.
        viewModelScope.launch { if (send) speechManager.stopListening() else speechManager.cancelListening() }
        if (!send) {
            userMessage = ""
            isAwaitingRecognition = false
        }
    }

    fun toggleWaveMode() {
        touch()
        isWaveActive = !isWaveActive
        if (isWaveActive) startVoiceCapture() else if (isRecording) stopVoiceCapture(send = false)
    }

    /** Partial results show as the user's text; a final one is sent as a voice turn. */
    fun handleRecognitionResult(text: String, isFinal: Boolean) {
        touch()
        userMessage = text
        if (isFinal && text.isNotBlank()) {
            if (!isWaveActive) isAwaitingRecognition = false
            userMessage = ""
            viewModelScope.launch { speakFinalText(text) }
        }
    }

    // ---- sending ----

    /** Sends the typed text with the chosen attachments as a chat turn. */
    fun sendTypedMessage() {
        val text = userMessage.trim()
        if (text.isEmpty() && !attachScreenContent && !attachNotifications && !attachLocation) return
        userMessage = ""
        isEditMode = false
        viewModelScope.launch {
            startVoiceAvatarThinking()
            sendWithAttachments(text, PromptFunctionType.CHAT)
        }
    }

    /** Sends [text] with the attachment chips' content through the floating window's chat. */
    internal suspend fun sendWithAttachments(text: String, type: PromptFunctionType) {
        val attachments = buildList {
            if (attachScreenContent) captureTool("get_page_info", "screen_content.xml", "text/xml")?.let(::add)
            if (attachNotifications) captureTool("get_notifications", "notifications.json", "application/json")?.let(::add)
            if (attachLocation) captureTool("get_device_location", "location.json", "application/json")?.let(::add)
        }
        attachScreenContent = false
        attachNotifications = false
        attachLocation = false
        beginAiTurn()
        floatContext.onSendMessage?.invoke(ChatViewModel.buildMessageText(text, attachments, null), type)
    }

    private suspend fun captureTool(toolName: String, fileName: String, mimeType: String): AttachmentInfo? {
        val result = runCatching { AIToolHandler.getInstance(appContext).executeTool(AITool(toolName)) }.getOrNull()
        if (result == null || !result.success) {
            AppLogger.w(TAG, "attachment $toolName failed: ${result?.error}")
            return null
        }
        val content = result.result.toString()
        return AttachmentInfo(
            filePath = "$toolName:${System.currentTimeMillis()}", fileName = fileName,
            mimeType = mimeType, fileSize = content.length.toLong(), content = content
        )
    }

    /** Turns on the attachment chips whose keywords (voice auto-attach settings) are in [text]. */
    suspend fun maybeAutoAttachByKeyword(text: String) {
        if (!wakePrefs.voiceAutoAttachEnabledFlow.first()) return
        wakePrefs.voiceAutoAttachItemsFlow.first().filter(AutoAttachEnabledSelector).forEach { item ->
            val keywords = item.keywords.split(',', '，', ' ').map { it.trim() }.filter { it.isNotEmpty() }
            if (keywords.none { text.contains(it, ignoreCase = true) }) return@forEach
            val type = item.type.lowercase()
            when {
                "screen" in type -> attachScreenContent = true
                "notification" in type -> attachNotifications = true
                "location" in type -> attachLocation = true
            }
        }
    }

    // ---- AI turn ----

    fun startVoiceAvatarThinking() {
        isThinking = true
    }

    /** Stops capturing while the AI answers (the voice call resumes after the reply, which the send follows). */
    fun prepareVoiceCaptureForAiTurn() {
        isRecording = false
        isAwaitingRecognition = false
        viewModelScope.launch { speechManager.cancelListening() }
    }

    /** Waits until the reply of the turn just sent is complete, then listens again in a voice call. */
    suspend fun awaitAiTurnAndResumeVoiceCapture() {
        replyDone?.await()
        lastSpeakJob?.join()
        if (speechManager.hasVoiceService) awaitSpeakingStopped(speechManager.voiceService)
        touch()
        if (isWaveActive) startVoiceCapture()
    }

    /**
     * Follows the reply of the turn just sent: its new characters go to [aiMessage] (and, in
     * sentence pieces, to [trySpeak]) until the chat's reply stream ends.
     */
    private fun beginAiTurn() {
        val done = CompletableDeferred<Unit>()
        replyDone = done
        val core = floatContext.chatCore
        // The engine's own message flow (snapshotFlow over the window's copy only sees writes while
        // a composition sends apply notifications), and the reply is the AI message made after
        // this send: a count of the messages shown before could belong to another chat's list
        // (the copy may still show the previous current chat), and then no reply was ever found.
        val messagesFlow = core?.chatHistory ?: snapshotFlow { floatContext.messages }
        val sentAt = System.currentTimeMillis()
        val handler = StreamCharHandler(
            Ref.BooleanRef().apply { element = true }, this, StringBuilder(), SENTENCE_END_CHARS,
            Ref.BooleanRef().apply { element = true }, emptyList()
        )
        val streamingFlow = core?.messageProcessingDelegate?.activeStreamingChatIds ?: flowOf(emptySet())
        viewModelScope.launch {
            var fed = 0
            combine(messagesFlow, streamingFlow) { messages, streaming -> messages to streaming }
                .first { (messages, streaming) ->
                    val reply = messages.lastOrNull { it.sender == "ai" && it.timestamp >= sentAt } ?: return@first false
                    reply.content.drop(fed).forEach(handler::handle)
                    fed = reply.content.length
                    fed > 0 && core?.currentChatId?.value !in streaming
                }
            isThinking = false
            touch()
        }.invokeOnCompletion { done.complete(Unit) }
    }

    /**
     * Queues one piece of the reply for the voice service after removing the [cleaners] patterns;
     * pieces are spoken in order, the first one interrupting what is still being read. True when
     * it was taken.
     */
    fun trySpeak(text: String, interrupt: Boolean, cleaners: List<String>, isFirstSegment: Boolean = false): Boolean {
        val cleaned = cleaners.fold(text) { acc, pattern -> runCatching { acc.replace(Regex(pattern), "") }.getOrDefault(acc) }
        if (cleaned.isBlank()) return true
        val previous = lastSpeakJob
        lastSpeakJob = viewModelScope.launch {
            speechManager.ensureVoiceService()
            enqueueSpeak(previous, cleaned.trim(), interrupt)
        }
        return true
    }

    // ---- inactivity ----

    private fun touch() {
        lastActivityAt = System.currentTimeMillis()
    }

    /** A voice call (wave mode) ends after [inactivityTimeoutSeconds] without speech or reply. */
    private suspend fun endVoiceCallWhenInactive() {
        while (true) {
            delay(1000)
            val idleMs = System.currentTimeMillis() - lastActivityAt
            if (isWaveActive && !isRecording && replyDone?.isCompleted != false && idleMs >= inactivityTimeoutSeconds * 1000L) {
                isWaveActive = false
            }
        }
    }

    fun cleanup() {
        isRecording = false
        isWaveActive = false
        replyDone?.complete(Unit)
        isAwaitingRecognition = false
        lastSpeakJob?.cancel()
        viewModelScope.launch {
            speechManager.cancelListening()
            speechManager.stopSpeaking()
        }
    }

    companion object {
        private const val TAG = "FloatingFullscreenViewModel"
        const val DEFAULT_INACTIVITY_TIMEOUT_SECONDS = 30
        private const val SENTENCE_END_CHARS = ".,!?;:\uff0c\u3002\uff01\uff1f\uff1b\uff1a\n"
    }
}
