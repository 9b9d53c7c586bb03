package com.ai.assistance.operit.ui.features.chat.viewmodel

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.core.content.ContextCompat
import com.ai.assistance.operit.services.FloatingChatService
import com.ai.assistance.operit.ui.floating.FloatingMode
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.AttachmentInfo
import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.services.ChatServiceCore
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.model.InputProcessingState
import com.ai.assistance.operit.services.core.ChatHistoryDelegate
import com.ai.assistance.operit.services.core.ConfigIdFlow
import com.ai.assistance.operit.services.core.EffectiveChatConfigTarget
import com.ai.assistance.operit.services.core.EffectiveChatConfigTargetFlow
import com.ai.assistance.operit.services.core.UiStateDelegate
import com.ai.assistance.operit.ui.features.chat.components.GroupTarget
import com.ai.assistance.operit.ui.features.chat.components.style.input.common.PendingQueueMessageItem
import com.ai.assistance.operit.util.AppLogger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * State holder of the chat screen. It hosts the chat engine ([ChatServiceCore]) and adds what only
 * the screen has: the text being typed, its attachments, the message replied to, the queue of
 * messages typed while a reply runs and the history search.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
class ChatViewModel(application: Application) : AndroidViewModel(application) {
    val context: Context get() = getApplication()

    val core = ChatServiceCore(application, viewModelScope)
    val chatHistoryDelegate: ChatHistoryDelegate get() = core.chatHistoryDelegate
    val uiStateDelegate: UiStateDelegate get() = core.uiStateDelegate

    val currentChatId: StateFlow<String?> get() = core.currentChatId
    val chatHistories: StateFlow<List<ChatHistory>> get() = core.chatHistories
    val chatHistory: StateFlow<List<ChatMessage>> get() = core.chatHistory

    /** Chats whose reply is streaming. */
    val loadingChatIds: StateFlow<Set<String>> = core.messageProcessingDelegate.activeStreamingChatIds

    /** True while the current chat's reply runs. */
    val isLoading: StateFlow<Boolean> =
        combine(currentChatId, loadingChatIds) { id, ids -> ChatLoadingSelector().isLoading(id, ids) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** The processing state of the current chat's turn (connecting, receiving, running a tool). */
    val inputProcessingState: StateFlow<InputProcessingState> =
        combine(currentChatId, core.messageProcessingDelegate.inputProcessingStates) { id, states -> InputProcessingStateSelector().select(id, states) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, InputProcessingState.Idle)

    private val _userMessage = MutableStateFlow(TextFieldValue(""))
    val userMessage: StateFlow<TextFieldValue> = _userMessage.asStateFlow()
    private val _attachments = MutableStateFlow<List<AttachmentInfo>>(emptyList())
    val attachments: StateFlow<List<AttachmentInfo>> = _attachments.asStateFlow()
    private val _attachmentPanelState = MutableStateFlow(false)
    val attachmentPanelState: StateFlow<Boolean> = _attachmentPanelState.asStateFlow()
    private val _replyToMessage = MutableStateFlow<ChatMessage?>(null)
    val replyToMessage: StateFlow<ChatMessage?> = _replyToMessage.asStateFlow()
    private val _chatHistorySearchQuery = MutableStateFlow("")
    val chatHistorySearchQuery: StateFlow<String> = _chatHistorySearchQuery.asStateFlow()
    private val _showChatHistorySelector = MutableStateFlow(false)
    val showChatHistorySelector: StateFlow<Boolean> = _showChatHistorySelector.asStateFlow()
    /** The picture made from the selected messages, shown in the share preview until it is closed. */
    val shareImagePreview = MutableStateFlow<File?>(null)

    /** Shown when the active model config needs an API key (written by [ShowConfigDialogCollector]). */
    val _shouldShowConfigDialog = MutableStateFlow(false)
    val shouldShowConfigDialog: StateFlow<Boolean> = _shouldShowConfigDialog.asStateFlow()
    private val configDialogDismissed = MutableStateFlow(false)

    /** The model config the chat uses (the global active one) and that config itself. */
    val effectiveChatConfigTarget: StateFlow<EffectiveChatConfigTarget> =
        EffectiveChatConfigTargetFlow(core.apiConfigDelegate.activeConfigId)
            .stateIn(viewModelScope, SharingStarted.Eagerly, EffectiveChatConfigTarget.UNRESOLVED)
    val chatModelConfig: StateFlow<ModelConfigData?> =
        ConfigIdFlow(effectiveChatConfigTarget.filter { it.isResolved })
            .flatMapLatest { core.apiConfigDelegate.modelConfigManager.getModelConfigFlow(it) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Messages typed while a reply of their chat was running, per chat id. */
    private val _pendingQueue = MutableStateFlow<Map<String, List<PendingQueueMessageItem>>>(emptyMap())
    val pendingQueue: StateFlow<Map<String, List<PendingQueueMessageItem>>> = _pendingQueue.asStateFlow()
    private val suppressedAutoDequeue = mutableSetOf<String>()
    private var nextQueueId = 1L

    init {
        // The screen always shows a chat: with none stored yet, a new one is made.
        viewModelScope.launch {
            if (chatHistoryDelegate.chatHistoryManager.currentChatIdFlow.first() == null && currentChatId.value == null) {
                core.createNewChat()
            }
        }
        viewModelScope.launch {
            combine(
                configDialogDismissed, chatModelConfig, core.apiConfigDelegate.activeConfigId, effectiveChatConfigTarget
            ) { dismissed, config, configId, target ->
                ConfigDialogCheck().isConfigDialogNeeded(!dismissed, config, configId, target)
            }.collect(ShowConfigDialogCollector(this@ChatViewModel))
        }
        viewModelScope.launch {
            var previous = emptySet<String>()
            loadingChatIds.collect { ids ->
                (previous - ids).forEach { finished -> dequeueNext(finished) }
                previous = ids
            }
        }
    }

    /** Closes the API-key prompt until the screen is opened again. */
    fun dismissConfigDialog() {
        configDialogDismissed.value = true
    }

    /** Stores [apiKey] in the chat's model config; the prompt closes once the config has a usable key. */
    fun saveApiKey(apiKey: String) {
        val config = chatModelConfig.value ?: return
        viewModelScope.launch {
            core.apiConfigDelegate.modelConfigManager.updateModelConfig(config.id, apiKey, config.apiEndpoint, config.modelName)
        }
    }

    fun updateUserMessage(value: TextFieldValue) {
        _userMessage.value = value
        val query = mentionQueryAt(value)
        _mentionQuery.value = query ?: ""
        _showMentionSuggestionPanel.value = query != null
    }

    fun createNewChat() {
        viewModelScope.launch { core.createNewChat() }
    }

    fun switchChat(chatId: String) {
        viewModelScope.launch { core.switchChat(chatId) }
    }

    fun deleteChatHistory(chatId: String) {
        viewModelScope.launch {
            chatHistoryDelegate.deleteChatHistory(chatId) { deleted ->
                if (!deleted) uiStateDelegate.showToast(context.getString(R.string.chat_locked_cannot_delete))
            }
        }
    }

    fun updateChatTitle(chatId: String, title: String) {
        viewModelScope.launch { chatHistoryDelegate.updateChatTitle(chatId, title) }
    }

    /** Stores group and display order of these chats (after a drag, a move or a group rename). */
    fun updateChatOrderAndGroup(chats: List<ChatHistory>) {
        if (chats.isEmpty()) return
        viewModelScope.launch { chatHistoryDelegate.chatHistoryManager.updateChatOrderAndGroup(chats) }
    }

    /** Removes a group: its chats become ungrouped, or with [deleteChats] are deleted (locked ones stay). */
    fun deleteGroup(group: GroupTarget, deleteChats: Boolean) {
        val chats = chatHistories.value.filter { it.group == group.name && it.characterCardName == group.characterCardName }
        viewModelScope.launch {
            if (deleteChats) chats.forEach { chatHistoryDelegate.deleteChatHistory(it.id) }
            else chatHistoryDelegate.chatHistoryManager.updateChatOrderAndGroup(chats.map { it.copy(group = null) })
        }
    }

    fun toggleChatHistorySelector() {
        _showChatHistorySelector.value = !_showChatHistorySelector.value
    }

    fun showChatHistorySelector(show: Boolean) {
        _showChatHistorySelector.value = show
    }

    fun onChatHistorySearchQueryChange(query: String) {
        _chatHistorySearchQuery.value = query
    }

    /**
     * Sends the typed message with its attachments and reply target to the current chat (a new
     * chat when there is none). While that chat's reply runs the message waits in the queue.
     */
    fun sendUserMessage(): Job? {
        val typed = _userMessage.value.text
        if (typed.isBlank() && _attachments.value.isEmpty()) return null
        val text = buildMessageText(typed, _attachments.value, _replyToMessage.value)
        _userMessage.value = TextFieldValue("")
        _attachments.value = emptyList()
        _replyToMessage.value = null
        hideMentionSuggestionPanel()
        return viewModelScope.launch {
            val chatId = currentChatId.value ?: core.createNewChat()
            if (chatId in loadingChatIds.value) queueMessage(chatId, text)
            else core.messageProcessingDelegate.sendUserMessage(chatId, text)?.join()
        }
    }

    /** Sends [text] as it is to [chatId] (e.g. a queued message). */
    fun sendTextMessage(text: String, chatId: String): Job? =
        core.messageProcessingDelegate.sendUserMessage(chatId, text)

    /** Shows a user message in the current chat without sending it to the model. */
    fun addVisibleUserMessageToCurrentChat(text: String) {
        val chatId = currentChatId.value ?: return
        viewModelScope.launch { chatHistoryDelegate.addMessageToChat(chatId, ChatMessage(sender = "user", content = text)) }
    }

    /**
     * Opens the floating window in [mode], sharing this screen's chat engine and theme. Without the
     * overlay permission its settings page opens instead; the fullscreen voice mode also asks for
     * the microphone.
     */
    fun onFloatingButtonClick(
        mode: FloatingMode,
        permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
        colorScheme: ColorScheme,
        typography: Typography
    ) {
        if (!Settings.canDrawOverlays(context)) {
            uiStateDelegate.showToast(context.getString(R.string.floating_overlay_permission_needed))
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}"))
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return
        }
        if (mode == FloatingMode.FULLSCREEN &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
        FloatingChatService.start(context, mode, core, colorScheme, typography)
    }

    fun cancelMessage(chatId: String) {
        core.cancelMessage(chatId)
    }

    fun cancelCurrentMessage() {
        currentChatId.value?.let { cancelMessage(it) }
    }

    fun deleteMessages(indices: Set<Int>) {
        viewModelScope.launch { DeleteMessagesAction(indices, this@ChatViewModel).run() }
    }

    fun deleteMessage(index: Int) = deleteMessages(setOf(index))

    /** Summarizes the current chat up to the message at [index] and puts the summary after it. */
    fun insertSummary(index: Int) {
        core.messageCoordinationDelegate.summarizeHistory(index)
    }

    /** Stores the edited text of a summary message of the current chat. */
    fun updateSummary(message: ChatMessage, content: String) {
        val chatId = currentChatId.value ?: return
        viewModelScope.launch { chatHistoryDelegate.addMessageToChat(chatId, message.copy(content = content)) }
    }

    fun deleteMessagesFrom(index: Int) {
        viewModelScope.launch { DeleteMessagesFromAction(index, this@ChatViewModel).run() }
    }

    /** Puts the message text back into the input and drops it and everything after it, to be resent. */
    fun editAndResendMessage(index: Int, message: ChatMessage) {
        _userMessage.value = TextFieldValue(message.content, TextRange(message.content.length))
        deleteMessagesFrom(index)
    }

    /** Replaces the content of a message in place (its timestamp stays). */
    fun updateMessageContent(message: ChatMessage, newContent: String) {
        val chatId = currentChatId.value ?: return
        viewModelScope.launch { chatHistoryDelegate.addMessageToChat(chatId, message.copy(content = newContent)) }
    }

    /** Marks the message at [timestamp] of the current chat as a favourite or not, in the store and the shown list. */
    fun setMessageFavorite(timestamp: Long, isFavorite: Boolean) {
        val chatId = currentChatId.value ?: return
        viewModelScope.launch {
            chatHistoryDelegate.chatHistoryManager.updateMessageFavorite(chatId, timestamp, isFavorite)
            if (currentChatId.value == chatId) {
                chatHistoryDelegate._chatHistory.value =
                    chatHistoryDelegate._chatHistory.value.map { if (it.timestamp == timestamp) it.copy(isFavorite = isFavorite) else it }
            }
        }
    }

    /** Makes a branch of the current chat with its messages up to the one at [timestamp], and opens it. */
    fun createBranch(timestamp: Long) {
        val parentId = currentChatId.value ?: return
        val parent = chatHistories.value.firstOrNull { it.id == parentId }
        val messages = chatHistory.value.let { list -> list.take(list.indexOfFirst { it.timestamp == timestamp } + 1) }
        viewModelScope.launch {
            val manager = chatHistoryDelegate.chatHistoryManager
            val branch = manager.createNewChat(
                parent?.title.orEmpty(), parent?.group, parent?.characterCardName, parent?.characterGroupId, parentId
            )
            manager.saveChatHistory(branch.copy(messages = messages, workspace = parent?.workspace))
            core.switchChat(branch.id)
        }
    }

    /** Stores [messages] (a message, or the whole chat) as a memory of the active memory space. */
    fun saveMessagesToMemory(messages: List<ChatMessage>) {
        if (messages.isEmpty()) return
        val title = chatHistories.value.firstOrNull { it.id == currentChatId.value }?.title.orEmpty()
        viewModelScope.launch {
            val profileId = com.ai.assistance.operit.data.preferences.UserPreferencesManager.getInstance(context).activeMemorySpaceIdFlow.first()
            com.ai.assistance.operit.data.repository.MemoryRepository(context, profileId).saveMemory(
                com.ai.assistance.operit.data.model.Memory(
                    title = title, content = messages.joinToString("\n\n") { "${it.sender}: ${it.content}" }, source = "chat"
                )
            )
        }
    }

    /** Manual memory update: the current chat goes into the memory library. */
    fun manualMemoryUpdate() = saveMessagesToMemory(chatHistory.value)

    /** Reading a message aloud: null when none is read, else whether the reading is paused. */
    private val _readAloudPaused = MutableStateFlow<Boolean?>(null)
    val readAloudPaused: StateFlow<Boolean?> = _readAloudPaused.asStateFlow()

    fun speakMessage(text: String) {
        _readAloudPaused.value = false
        viewModelScope.launch {
            val voice = com.ai.assistance.operit.api.voice.VoiceServiceFactory.getInstance(context)
            val started = runCatching { voice.speak(text) }.getOrElse { e -> AppLogger.e(TAG, "read aloud failed", e); false }
            if (!started) { _readAloudPaused.value = null; return@launch }
            // The reading ends by itself once the engine has spoken (a pause does not end it).
            voice.getSpeakingStateFlow().first { it }
            voice.getSpeakingStateFlow().first { !it }
            if (_readAloudPaused.value == false) _readAloudPaused.value = null
        }
    }

    fun pauseSpeaking() {
        _readAloudPaused.value = true
        viewModelScope.launch { com.ai.assistance.operit.api.voice.VoiceServiceFactory.getInstance(context).pause() }
    }

    fun resumeSpeaking() {
        _readAloudPaused.value = false
        viewModelScope.launch { com.ai.assistance.operit.api.voice.VoiceServiceFactory.getInstance(context).resume() }
    }

    fun stopSpeaking() {
        _readAloudPaused.value = null
        viewModelScope.launch { com.ai.assistance.operit.api.voice.VoiceServiceFactory.getInstance(context).stop() }
    }

    fun setReplyToMessage(message: ChatMessage) {
        _replyToMessage.value = message
    }

    fun clearReplyToMessage() {
        _replyToMessage.value = null
    }

    // ---- input settings (settings bar, agent popups) ----

    private val apiConfig get() = core.apiConfigDelegate
    private fun <T> preference(flow: kotlinx.coroutines.flow.Flow<T>, initial: T): StateFlow<T> =
        flow.stateIn(viewModelScope, SharingStarted.Eagerly, initial)

    val activeConfigId: StateFlow<String> get() = apiConfig.activeConfigId
    val modelConfigs: StateFlow<List<ModelConfigData>> = preference(
        apiConfig.modelConfigManager.configListFlow.map { ids -> ids.mapNotNull { apiConfig.modelConfigManager.getModelConfig(it) } },
        emptyList()
    )
    val enableThinkingMode: StateFlow<Boolean> get() = apiConfig.enableThinkingMode
    val enableTools: StateFlow<Boolean> get() = apiConfig.enableTools
    val enableAutoRead: StateFlow<Boolean> get() = apiConfig.enableAutoRead
    val disableStreamOutput: StateFlow<Boolean> get() = apiConfig.disableStreamOutput
    val enableMemoryAutoUpdate: StateFlow<Boolean> get() = apiConfig.enableMemoryAutoUpdate
    val disableUserPreferenceDescription: StateFlow<Boolean> get() = apiConfig.disableUserPreferenceDescription
    val enableAiPlanning = preference(apiConfig.apiPreferences.enableAiPlanningFlow, false)
    val enableThinkingGuidance = preference(apiConfig.apiPreferences.enableThinkingGuidanceFlow, false)
    val disableLatexDescription = preference(apiConfig.apiPreferences.disableLatexDescriptionFlow, false)
    val thinkingQualityLevel = preference(apiConfig.apiPreferences.thinkingQualityLevelFlow, 2)

    private fun savePreference(save: suspend com.ai.assistance.operit.data.preferences.ApiPreferences.() -> Unit) {
        viewModelScope.launch { apiConfig.apiPreferences.save() }
    }

    fun toggleThinkingMode() = savePreference { saveEnableThinkingMode(!enableThinkingMode.value) }
    fun toggleThinkingGuidance() = savePreference { saveEnableThinkingGuidance(!enableThinkingGuidance.value) }
    fun updateThinkingQualityLevel(level: Int) = savePreference { saveThinkingQualityLevel(level) }
    fun toggleAiPlanning() = savePreference { saveEnableAiPlanning(!enableAiPlanning.value) }
    fun toggleMemoryAutoUpdate() = savePreference { saveEnableMemoryAutoUpdate(!enableMemoryAutoUpdate.value) }
    fun toggleDisableUserPreferenceDescription() =
        savePreference { saveDisableUserPreferenceDescription(!disableUserPreferenceDescription.value) }
    fun toggleDisableLatexDescription() = savePreference { saveDisableLatexDescription(!disableLatexDescription.value) }
    fun toggleTools() = apiConfig.toggleTools()
    fun toggleAutoRead() = apiConfig.toggleAutoRead()
    fun toggleDisableStreamOutput() = apiConfig.toggleDisableStreamOutput()

    // ---- mention suggestions ----

    private val _showMentionSuggestionPanel = MutableStateFlow(false)
    val showMentionSuggestionPanel: StateFlow<Boolean> = _showMentionSuggestionPanel.asStateFlow()

    fun hideMentionSuggestionPanel() {
        _showMentionSuggestionPanel.value = false
    }

    private val _mentionQuery = MutableStateFlow("")
    /** The text typed after "@" up to the cursor while the panel is shown. */
    val mentionQuery: StateFlow<String> = _mentionQuery.asStateFlow()

    /** Replaces the "@..." being typed at the cursor with a mention of the workspace file. */
    fun selectMentionFile(relativePath: String) = selectMentionPackage(relativePath)

    /** Replaces the "@..." being typed at the cursor with a mention of the package. */
    fun selectMentionPackage(packageName: String) {
        val current = _userMessage.value
        val cursor = current.selection.start.coerceIn(0, current.text.length)
        val at = current.text.lastIndexOf('@', cursor - 1).takeIf { it >= 0 } ?: cursor
        val mention = "@$packageName "
        val text = current.text.substring(0, at) + mention + current.text.substring(cursor)
        _userMessage.value = TextFieldValue(text, TextRange(at + mention.length))
        hideMentionSuggestionPanel()
    }

    // ---- pending queue ----

    fun queueMessage(chatId: String, text: String) {
        val item = PendingQueueMessageItem(id = nextQueueId++, text = text)
        _pendingQueue.value = _pendingQueue.value + (chatId to (_pendingQueue.value[chatId].orEmpty() + item))
    }

    /** Takes an item out of the queue of [chatId]; null when it is no longer there. */
    fun takePendingQueueItem(chatId: String, id: Long): PendingQueueMessageItem? {
        val items = _pendingQueue.value[chatId].orEmpty()
        val item = items.firstOrNull { it.id == id } ?: return null
        _pendingQueue.value = _pendingQueue.value + (chatId to items.filterNot { it.id == id })
        return item
    }

    /** Puts an item back at the head of the queue of [chatId]. */
    fun restorePendingQueueItem(chatId: String, item: PendingQueueMessageItem) {
        val items = _pendingQueue.value[chatId].orEmpty().filterNot { it.id == item.id }
        _pendingQueue.value = _pendingQueue.value + (chatId to (listOf(item) + items))
    }

    /** Moves a queued message back into the input to be edited. */
    fun editPendingQueueItem(chatId: String, id: Long) {
        val item = takePendingQueueItem(chatId, id) ?: return
        _userMessage.value = TextFieldValue(item.text, TextRange(item.text.length))
    }

    /** The next end of a reply of [chatId] does not send the queue head (it is being sent by hand). */
    fun suppressNextPendingQueueAutoDequeue(chatId: String) {
        suppressedAutoDequeue += chatId
    }

    private fun dequeueNext(chatId: String) {
        if (suppressedAutoDequeue.remove(chatId)) return
        val next = _pendingQueue.value[chatId]?.firstOrNull() ?: return
        takePendingQueueItem(chatId, next.id)
        sendTextMessage(next.text, chatId)
    }

    // ---- attachments ----

    fun updateAttachmentPanelState(visible: Boolean) {
        _attachmentPanelState.value = visible
    }

    fun resetAttachmentPanelState() {
        _attachmentPanelState.value = false
    }

    /** Attaches a file given by path or by content URI. */
    fun handleAttachment(filePath: String) {
        viewModelScope.launch {
            val info = withContext(Dispatchers.IO) { runCatching { readAttachmentInfo(filePath) }.getOrNull() }
            if (info == null) {
                uiStateDelegate.showToast(context.getString(R.string.chat_attachment_failed))
                return@launch
            }
            _attachments.value = _attachments.value.filterNot { it.filePath == info.filePath } + info
        }
    }

    fun handleTakenPhoto(uri: Uri) = handleAttachment(uri.toString())

    fun removeAttachment(filePath: String) {
        _attachments.value = _attachments.value.filterNot { it.filePath == filePath }
    }

    /** Writes a reference to the attachment at the cursor of the input. */
    fun insertAttachmentReference(attachment: AttachmentInfo) {
        val current = _userMessage.value
        val reference = "@${attachment.fileName} "
        val at = current.selection.start.coerceIn(0, current.text.length)
        val text = current.text.substring(0, at) + reference + current.text.substring(at)
        _userMessage.value = TextFieldValue(text, TextRange(at + reference.length))
    }

    fun captureScreenContent() = captureToolResult("get_page_info", "screen_content.xml", "text/xml")

    fun captureNotifications() = captureToolResult("get_notifications", "notifications.json", "application/json")

    fun captureLocation() = captureToolResult("get_device_location", "location.json", "application/json")

    /** Attaches the memories of each chosen memory folder (of the active memory space) to the message. */
    fun attachMemoryFolders(folders: List<String>) {
        if (folders.isEmpty()) {
            uiStateDelegate.showToast(context.getString(R.string.attachment_no_memory_folder))
            return
        }
        viewModelScope.launch {
            val added = runCatching {
                val profileId = com.ai.assistance.operit.data.preferences.UserPreferencesManager.getInstance(context).activeMemorySpaceIdFlow.first()
                val repository = com.ai.assistance.operit.data.repository.MemoryRepository(context, profileId)
                folders.map { folder ->
                    val content = repository.getMemoriesByFolderPath(folder).joinToString("\n\n") { "# ${it.title}\n${it.content}" }
                    AttachmentInfo(
                        filePath = "memory_folder:$folder", fileName = folder, mimeType = "text/plain",
                        fileSize = content.length.toLong(), content = content
                    )
                }
            }.getOrElse { e ->
                AppLogger.e(TAG, "attach memory folders failed", e)
                uiStateDelegate.showToast(context.getString(R.string.attachment_memory_folder_failed))
                return@launch
            }
            _attachments.value = _attachments.value.filterNot { info -> added.any { it.filePath == info.filePath } } + added
            uiStateDelegate.showToast(
                if (added.size == 1) context.getString(R.string.attachment_memory_folder_added, folders[0])
                else context.getString(R.string.attachment_memory_folders_added, added.size)
            )
            resetAttachmentPanelState()
        }
    }

    /** Runs a tool and attaches what it returns as a file that only lives in the message. */
    private fun captureToolResult(toolName: String, fileName: String, mimeType: String) {
        viewModelScope.launch {
            val result = runCatching {
                AIToolHandler.getInstance(context).executeTool(AITool(toolName))
            }.getOrElse { e ->
                AppLogger.e(TAG, "capture $toolName failed", e)
                null
            }
            if (result == null || !result.success) {
                uiStateDelegate.showToast(result?.error ?: context.getString(R.string.chat_attachment_failed))
                return@launch
            }
            val content = result.result.toString()
            val info = AttachmentInfo(
                filePath = "$toolName:${System.currentTimeMillis()}", fileName = fileName,
                mimeType = mimeType, fileSize = content.length.toLong(), content = content
            )
            _attachments.value = _attachments.value + info
            resetAttachmentPanelState()
        }
    }

    private fun readAttachmentInfo(source: String): AttachmentInfo? {
        if (source.startsWith("content://")) {
            val uri = Uri.parse(source)
            var name = uri.lastPathSegment ?: "attachment"
            var size = 0L
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME).takeIf { it >= 0 }?.let { name = cursor.getString(it) ?: name }
                    cursor.getColumnIndex(OpenableColumns.SIZE).takeIf { it >= 0 }?.let { size = cursor.getLong(it) }
                }
            }
            val mime = context.contentResolver.getType(uri) ?: mimeTypeOf(name)
            return AttachmentInfo(filePath = source, fileName = name, mimeType = mime, fileSize = size)
        }
        val file = File(source)
        if (!file.isFile) return null
        return AttachmentInfo(filePath = file.absolutePath, fileName = file.name, mimeType = mimeTypeOf(file.name), fileSize = file.length())
    }

    private fun mimeTypeOf(name: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase())
            ?: "application/octet-stream"

    companion object {
        private const val TAG = "ChatViewModel"

        /**
         * The mention being typed: the text between an "@" (at the start or after a space) and
         * the cursor, with no space in it; null when the cursor is not in such a mention.
         */
        fun mentionQueryAt(value: TextFieldValue): String? {
            if (!value.selection.collapsed) return null
            val before = value.text.take(value.selection.start.coerceIn(0, value.text.length))
            val at = before.lastIndexOf('@')
            if (at < 0 || (at > 0 && !before[at - 1].isWhitespace())) return null
            return before.substring(at + 1).takeIf { q -> q.none { it.isWhitespace() } }
        }

        /**
         * The text sent for a message: the reply target first, then the typed text, then one
         * `<attachment>` element per attachment (with its content when it has one in memory).
         */
        fun buildMessageText(typed: String, attachments: List<AttachmentInfo>, replyTo: ChatMessage?): String =
            buildString {
                if (replyTo != null) {
                    append("<reply_to sender=\"").append(replyTo.sender).append("\" timestamp=\"")
                        .append(replyTo.timestamp).append("\">").append(replyTo.content.take(200)).append("</reply_to>\n")
                }
                append(typed)
                attachments.forEach { a ->
                    append("\n<attachment id=\"").append(a.filePath).append("\" filename=\"").append(a.fileName)
                        .append("\" type=\"").append(a.mimeType).append("\" size=\"").append(a.fileSize).append("\"")
                    if (a.content.isEmpty()) append("/>") else append(">").append(a.content).append("</attachment>")
                }
            }
    }
}
