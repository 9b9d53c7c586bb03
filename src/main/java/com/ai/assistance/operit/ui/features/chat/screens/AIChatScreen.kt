/*
 * Builds the main chat screen: a top bar of actions (or the multi-select bar), the message list,
 * mention suggestions, a processing status, one of two input styles chosen by a stored preference,
 * and the attachment panel. Overlays and dialogs are layered after the column in an outer Box.
 * Chat state comes from ChatViewModel flows collected here; screen-only state such as dialog
 * flags, selection, the workspace browser path and a pending workspace change lives in remembered
 * MutableStates that the callbacks set. Sending goes through onSendMessage, which queues text
 * while a reply runs and otherwise backs up the workspace and calls sendChatInputMessage. Edits
 * and rollbacks go through guardWorkspaceChange, which receives the state that drives the
 * workspace confirm dialog.
 */
package com.ai.assistance.operit.ui.features.chat.screens

import android.app.Application
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.ai.assistance.operit.ui.floating.FloatingMode
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.ui.graphics.Color
import com.ai.assistance.operit.ui.features.chat.components.ChatHistorySearchQueryHandler
import com.ai.assistance.operit.ui.features.chat.components.ChatHistorySelector
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Android
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ai.assistance.operit.R
import com.ai.assistance.operit.ui.components.ErrorDialog
import com.ai.assistance.operit.ui.features.chat.components.AttachmentPanel
import com.ai.assistance.operit.ui.features.chat.components.ChatArea
import com.ai.assistance.operit.ui.features.chat.components.ChatMessageLocatorSheet
import androidx.compose.material.icons.automirrored.filled.List
import com.ai.assistance.operit.ui.features.chat.webview.MentionSuggestionPanel
import com.ai.assistance.operit.ui.features.chat.components.ChatStyle
import com.ai.assistance.operit.ui.features.chat.components.SelectionBarContent
import com.ai.assistance.operit.ui.features.chat.components.ShareImagePreviewDialog
import com.ai.assistance.operit.ui.features.chat.components.saveImageFileToGallery
import com.ai.assistance.operit.ui.features.chat.components.shareImageFile
import androidx.compose.material3.MaterialTheme
import com.ai.assistance.operit.data.model.InputProcessingState
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.ui.features.chat.components.style.input.agent.AgentChatInputSection
import com.ai.assistance.operit.ui.features.chat.components.style.input.classic.ClassicChatInputSection
import com.ai.assistance.operit.ui.features.chat.components.style.input.classic.ClassicChatSettingsBar
import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel
import com.ai.assistance.operit.ui.features.chat.components.WorkspaceChangeConfirmDialog
import com.ai.assistance.operit.ui.features.chat.components.WorkspaceChangeConfirmMode
import com.ai.assistance.operit.ui.features.chat.webview.workspace.FileBrowser
import com.ai.assistance.operit.ui.features.chat.webview.computer.ComputerScreen
import com.ai.assistance.operit.ui.main.screens.Screen
import kotlinx.coroutines.launch
import com.ai.assistance.operit.data.preferences.WaifuPreferences

/**
 * The AI chat screen (the screen the app opens on): the messages of the current chat and the
 * input, with the chat history selector over them.
 */
@Composable
fun AIChatScreen(
    onScreenChange: (Screen) -> Unit = {},
    onGestureConsumed: (Boolean) -> Unit = {}
) {
    val context = LocalContext.current
    // viewModel() returns the same instance for the same store owner across recompositions;
    // AndroidViewModelFactory builds it with the Application.
    val actualViewModel: ChatViewModel = viewModel(
        factory = ViewModelProvider.AndroidViewModelFactory.getInstance(context.applicationContext as Application)
    )
    // Sends, workspace opening, pasted-file writes and confirms run in this scope, which is
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Handed to the send helpers together with the messages.
    val focusManager = LocalFocusManager.current

    val currentChatId by actualViewModel.currentChatId.collectAsState()
    val chatHistory by actualViewModel.chatHistory.collectAsState()
    // The message open in the edit dialog at the end of the screen; AI replies and summaries both
    // use it, and null means no dialog.
    val editingSummary = remember { mutableStateOf<com.ai.assistance.operit.data.model.ChatMessage?>(null) }
    val isLoading by actualViewModel.isLoading.collectAsState()
    // These three are kept as State objects, not delegated values, so the send helpers read .value
    // when they run rather than a copy from this composition.
    val userMessage = actualViewModel.userMessage.collectAsState()
    val attachments = actualViewModel.attachments.collectAsState()
    val replyToMessage = actualViewModel.replyToMessage.collectAsState()
    val showAttachmentPanel by actualViewModel.attachmentPanelState.collectAsState()
    // A map from chat id to that chat's queued messages; the input reads the current chat's entry.
    val pendingQueue by actualViewModel.pendingQueue.collectAsState()
    val showHistorySelector by actualViewModel.showChatHistorySelector.collectAsState()
    val chatHistories by actualViewModel.chatHistories.collectAsState()
    // Ids of chats with a reply running; the history selector receives them.
    val loadingChatIds by actualViewModel.loadingChatIds.collectAsState()
    val searchQuery by actualViewModel.chatHistorySearchQuery.collectAsState()
    val errorMessage by actualViewModel.uiStateDelegate.errorMessage.collectAsState()
    val shouldShowConfigDialog by actualViewModel.shouldShowConfigDialog.collectAsState()
    val readAloudPaused by actualViewModel.readAloudPaused.collectAsState()
    // rememberUpdatedState lets coroutines launched earlier read the current chat id and loading
    // flag at the moment they run.
    val latestCurrentChatId = rememberUpdatedState(currentChatId)
    val latestQueueBlocked = rememberUpdatedState(isLoading)
    // Texts waiting for merge send. As a snapshot list, every change in its size restarts the
    // merge effect below.
    val waifuMergeBuffer = remember { mutableStateListOf<String>() }
    // The flow is remembered so the same one is collected each time; a default Snapshot stands in
    // until the stored settings arrive.
    val waifuSettings = remember { WaifuPreferences.getInstance(context).snapshotFlow }.collectAsState(initial = WaifuPreferences.Snapshot())
    // derivedStateOf updates only when this one field changes. The State object itself goes to
    // sendChatInputMessage, which reads it when it runs.
    val isWaifuModeEnabled = remember { derivedStateOf { waifuSettings.value.enableWaifuMode } }
    val isWaifuMergeSendEnabled = remember { derivedStateOf { waifuSettings.value.enableMergeSend } }
    // Until the stored value arrives the style is "agent". Only "classic" selects the classic bar
    // and input; any other value selects the agent input.
    val inputStyle by remember { UserPreferencesManager.getInstance(context).inputStyle }.collectAsState(initial = "agent")
    val convertLongPastedTextToFile by remember { UserPreferencesManager.getInstance(context).convertLongPastedTextToFile }.collectAsState(initial = false)
    // 3000 characters until the stored threshold arrives.
    val longPastedTextFileThreshold by remember { UserPreferencesManager.getInstance(context).longPastedTextFileThreshold }.collectAsState(initial = 3000)
    val keepScreenOn by actualViewModel.core.apiConfigDelegate.keepScreenOn.collectAsState()
    // Null when the view's context is not an Activity; then the flag calls below do nothing.
    val window = (LocalView.current.context as? android.app.Activity)?.window
    // The screen stays on while the chat shows, when keep screen on is set.
    DisposableEffect(window, keepScreenOn) {
        // The effect restarts when keepScreenOn changes. The old effect's onDispose clears the
        // flag, and the new one adds it back only when the setting is on. For example, going from
        // true to false clears the flag and adds nothing.
        if (keepScreenOn) window?.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose { window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }

    val isMultiSelectMode = remember { mutableStateOf(false) }
    val showLocator = remember { mutableStateOf(false) }
    // Index of the message ChatArea reports as current; the locator sheet marks it.
    val currentMessageIndex = remember { mutableStateOf(0) }
    // Set by the locator sheet and handed to ChatArea for the jump.
    val pendingJumpToMessageTimestamp = remember { mutableStateOf<Long?>(null) }
    // Indices into chatHistory; a set, so an index cannot be selected twice.
    val selectedMessageIndices = remember { mutableStateOf(emptySet<Int>()) }
    val isGeneratingImage = remember { mutableStateOf(false) }
    val shareImagePreview by actualViewModel.shareImagePreview.collectAsState()
    val chatStyle by remember { UserPreferencesManager.getInstance(context).chatStyle }.collectAsState(initial = "cursor")
    val colorScheme = MaterialTheme.colorScheme
    val typography = MaterialTheme.typography
    val voicePermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    // Workspace path of the current chat. Null when there is no current chat or the chat has no
    // workspace.
    val currentWorkspace = chatHistories.firstOrNull { it.id == currentChatId }?.workspace
    val workspaceBrowserPath = remember { mutableStateOf<String?>(null) }
    val pendingWorkspaceChange = remember { mutableStateOf<PendingWorkspaceChange?>(null) }
    val webContentDir = remember { mutableStateOf<java.io.File?>(null) }
    val showAiComputer = remember { mutableStateOf(false) }
    val showMemoryFolderDialog = remember { mutableStateOf(false) }
    val isOpeningWorkspace = remember { mutableStateOf(false) }
    val showModelSuggestion = remember { mutableStateOf(false) }
    // One scroll state shared by ChatArea and the scroll-to-bottom request.
    val chatScrollState = androidx.compose.foundation.rememberScrollState()
    val autoScrollToBottom = remember { mutableStateOf(true) }
    // After a send the list follows the end again, as the scroll-to-latest button makes it do.
    val onRequestAutoScrollToBottom: () -> Unit = {
        autoScrollToBottom.value = true
        scope.launch { chatScrollState.animateScrollTo(chatScrollState.maxValue) }
    }
    val modelConfigs by actualViewModel.modelConfigs.collectAsState()
    val activeConfigId by actualViewModel.activeConfigId.collectAsState()
    // An image attached while the active model takes no images suggests changing the model.
    LaunchedEffect(attachments.value.size) {
        // lastOrNull returns early when the list is empty; the effect is keyed on the count and
        // checks the last attachment in the list.
        val added = attachments.value.lastOrNull() ?: return@LaunchedEffect
        // Nothing is suggested when no loaded config matches the active id.
        val config = modelConfigs.firstOrNull { it.id == activeConfigId } ?: return@LaunchedEffect
        if (added.mimeType.startsWith("image/") && !config.enableDirectImageProcessing) showModelSuggestion.value = true
    }

    // Waifu merge send: the buffered texts (already shown) go to the model as one message once none came for the set delay.
    LaunchedEffect(waifuMergeBuffer.size, isLoading) {
        // The chat id is read when the effect starts.
        val chatId = currentChatId
        // The effect waits while a reply runs; isLoading is a key, so it runs again when the reply
        // ends.
        if (chatId == null || waifuMergeBuffer.isEmpty() || isLoading) return@LaunchedEffect
        // Each new buffered text changes the size, which cancels this delay and starts it again.
        // For example, with a 1500 ms delay and texts at 0 ms and 1000 ms, both are sent together
        // at about 2500 ms.
        kotlinx.coroutines.delay(waifuSettings.value.mergeSendDelayMs.toLong())
        // The parts are copied before the buffer is cleared, so the send keeps them; they are
        // joined with newlines, and shownUserMessages carries their count.
        val parts = waifuMergeBuffer.toList()
        waifuMergeBuffer.clear()
        actualViewModel.core.messageProcessingDelegate.sendUserMessage(chatId, parts.joinToString("\n"), shownUserMessages = parts.size)
    }

    // Keyed on the view model, so toasts are collected for as long as the screen stays composed
    // with it.
    LaunchedEffect(actualViewModel) {
        actualViewModel.uiStateDelegate.toastEvent.collect { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    }

    // Dangerous tool calls of this screen's chat engine on ASK wait for the user's answer here.
    com.ai.assistance.operit.ui.permissions.ToolPermissionRequestDialog(
        com.ai.assistance.operit.ui.permissions.ToolPermissionSystem.getInstance(actualViewModel.context)
    )

    // Children drawn later in this Box sit over earlier ones, so the overlays after the Column
    // cover the chat.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            // In multi-select mode the selection bar replaces the top bar.
            if (isMultiSelectMode.value) {
                // Rebuilt when the history, chat style or color scheme changes. Every message
                // index is passed as selectable.
                val selectionBar = remember(chatHistory, chatStyle, colorScheme) {
                    SelectionBarContent(
                        isMultiSelectMode, selectedMessageIndices, chatHistory.indices.toSet(), isGeneratingImage,
                        actualViewModel, context,
                        colorScheme.primaryContainer, colorScheme.surfaceVariant, colorScheme.onPrimaryContainer,
                        colorScheme.onSurfaceVariant, colorScheme.secondaryContainer, colorScheme.onSecondaryContainer,
                        colorScheme.tertiaryContainer, colorScheme.onTertiaryContainer, ChatStyle.fromPreference(chatStyle)
                    )
                }
                // Draws the content built above.
                selectionBar()
            } else {
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Opens or closes the chat history overlay drawn over the column.
                    IconButton(onClick = { actualViewModel.toggleChatHistorySelector() }) {
                        Icon(Icons.Default.History, contentDescription = stringResource(R.string.chat_history))
                    }
                    IconButton(onClick = { actualViewModel.createNewChat() }) {
                        Icon(Icons.Default.Add, contentDescription = stringResource(R.string.new_chat))
                    }
                    IconButton(onClick = { showLocator.value = !showLocator.value }) {
                        Icon(Icons.AutoMirrored.Filled.List, contentDescription = stringResource(R.string.message_locator))
                    }
                    // Only works with a current chat. isOpeningWorkspace shows the progress
                    // overlay, and the finally block clears it even when opening throws.
                    IconButton(onClick = {
                        currentChatId?.let { chatId ->
                            scope.launch {
                                isOpeningWorkspace.value = true
                                try { workspaceBrowserPath.value = openChatWorkspace(context, chatId, currentWorkspace).path }
                                finally { isOpeningWorkspace.value = false }
                            }
                        }
                    }) {
                        Icon(Icons.Default.FolderOpen, contentDescription = stringResource(R.string.workspace_files))
                    }
                    // The export button appears only when the chat has a workspace.
                    if (currentWorkspace != null) {
                        // Setting the directory opens the export dialogs further down.
                        IconButton(onClick = { webContentDir.value = java.io.File(currentWorkspace) }) {
                            Icon(Icons.Default.Android, contentDescription = stringResource(R.string.export_android_app))
                        }
                    }
                    IconButton(onClick = { showAiComputer.value = !showAiComputer.value }) {
                        Icon(Icons.Default.Computer, contentDescription = stringResource(R.string.ai_computer))
                    }
                    // With no read-aloud state, no controls show. When paused, the first button
                    // resumes; otherwise it pauses. The last button always stops.
                    readAloudPaused?.let { paused ->
                        val icons = com.ai.assistance.operit.ui.features.chat.components.ComposableSingletons.ChatScreenContentKt
                        IconButton(onClick = if (paused) actualViewModel::resumeSpeaking else actualViewModel::pauseSpeaking,
                            content = if (paused) icons.playIcon else icons.pauseIcon)
                        IconButton(onClick = actualViewModel::stopSpeaking, content = icons.stopIcon)
                    }
                }
            }
            // The computer view (the terminal) takes the place of the messages and the input.
            if (showAiComputer.value) {
                Box(modifier = Modifier.weight(1f)) { ComputerScreen() }
                // return@Column skips the rest of the column, that is the locator, messages, input
                // and attachment panel. The Box overlays after the column still draw.
                return@Column
            }
            // A jump stores the timestamp for ChatArea and closes the sheet.
            if (showLocator.value) {
                ChatMessageLocatorSheet(
                    messages = chatHistory,
                    currentMessageIndex = currentMessageIndex.value,
                    onToggleFavoriteMessage = actualViewModel::setMessageFavorite,
                    onJumpToMessage = { timestamp ->
                        pendingJumpToMessageTimestamp.value = timestamp
                        showLocator.value = false
                    }
                )
            }
            // weight(1f) gives the message list the height left over between the top bar and the
            // input.
            ChatArea(
                chatHistory = chatHistory,
                currentMessageIndex = currentMessageIndex,
                pendingJumpToMessageTimestamp = pendingJumpToMessageTimestamp,
                isLoading = isLoading,
                modifier = Modifier.weight(1f),
                scrollState = chatScrollState,
                autoScrollToBottom = autoScrollToBottom,
                onSelectMessageToEdit = { index, message, type ->
                    // An AI reply is edited in place; a user message goes back into the input to be resent.
                    if (type == "ai") editingSummary.value = message
                    else scope.launch {
                        // Receives the edited message's timestamp and the pending change state;
                        // the confirm dialog at the end shows whenever that state holds a change.
                        guardWorkspaceChange(
                            context, currentWorkspace, chatHistory[index].timestamp, WorkspaceChangeConfirmMode.EDIT_AND_RESEND,
                            pendingWorkspaceChange
                        ) { actualViewModel.editAndResendMessage(index, message) }
                    }
                },
                onDeleteMessage = { index -> actualViewModel.deleteMessage(index) },
                onRollbackToMessage = { index ->
                    scope.launch {
                        // Rollback goes through the same guard, with ROLLBACK mode and
                        // deleteMessagesFrom as the action.
                        guardWorkspaceChange(
                            context, currentWorkspace, chatHistory[index].timestamp, WorkspaceChangeConfirmMode.ROLLBACK,
                            pendingWorkspaceChange
                        ) { actualViewModel.deleteMessagesFrom(index) }
                    }
                },
                onReplyToMessage = { message -> actualViewModel.setReplyToMessage(message) },
                onSpeakMessage = actualViewModel::speakMessage,
                onCreateBranch = actualViewModel::createBranch,
                onModifyMemory = { message -> actualViewModel.saveMessagesToMemory(listOf(message)) },
                onInsertSummary = { index, _ -> actualViewModel.insertSummary(index) },
                onEditSummary = { message -> editingSummary.value = message },
                chatId = currentChatId,
                onToggleMultiSelectMode = { index ->
                    isMultiSelectMode.value = true
                    selectedMessageIndices.value = setOf(index)
                },
                isMultiSelectMode = isMultiSelectMode.value,
                selectedMessageIndices = selectedMessageIndices.value,
                onToggleMessageSelection = { index ->
                    val current = selectedMessageIndices.value
                    selectedMessageIndices.value = if (index in current) current - index else current + index
                }
            )
            val showMentionPanel by actualViewModel.showMentionSuggestionPanel.collectAsState()
            val mentionQuery by actualViewModel.mentionQuery.collectAsState()
            // The workspace directory, if the chat has one, is given to the panel for file
            // suggestions.
            if (showMentionPanel) {
                val workspace = chatHistories.firstOrNull { it.id == currentChatId }?.workspace
                // Built once with the tool handler and kept across recompositions.
                val packageManager = remember {
                    com.ai.assistance.operit.core.tools.packTool.PackageManager.getInstance(
                        context, com.ai.assistance.operit.core.tools.AIToolHandler.getInstance(context)
                    )
                }
                // Keyed on the view model, so the handler is built again only for another view
                // model.
                val selectPackage = remember(actualViewModel) { SelectMentionPackage(actualViewModel) }
                MentionSuggestionPanel(
                    query = mentionQuery,
                    workspaceDir = workspace?.let { java.io.File(it) },
                    packageManager = packageManager,
                    onFileSelected = { actualViewModel.selectMentionFile(it.relativePath) },
                    onPackageSelected = { selectPackage(it.name) },
                    onDismiss = remember(actualViewModel) { HideMentionSuggestionPanel(actualViewModel) }
                )
            }
            // Reads the latest chat id when the coroutine runs, not when the lambda was made.
            val onSendMessage: () -> Unit = {
                scope.launch {
                    val chatId = latestCurrentChatId.value
                    // While a reply runs in a chat, the trimmed text is queued for that chat and
                    // the input is cleared, with no send.
                    if (isLoading && chatId != null) {
                        actualViewModel.queueMessage(chatId, userMessage.value.text.trim())
                        actualViewModel.updateUserMessage(androidx.compose.ui.text.input.TextFieldValue(""))
                        return@launch
                    }
                    // The workspace is backed up before the send starts.
                    backupChatWorkspace(context, currentWorkspace)
                    sendChatInputMessage(
                        chatId, context, actualViewModel, waifuMergeBuffer, focusManager, onRequestAutoScrollToBottom,
                        inputStyle, isLoading, userMessage, attachments, isWaifuModeEnabled,
                        isWaifuMergeSendEnabled, replyToMessage
                    )
                }
            }
            // The item is taken out of the queue first; if no item with that id remains, or there
            // is no chat, nothing happens.
            val onSendQueuedMessage: (Long) -> Unit = onSendQueued@{ id ->
                val chatId = currentChatId ?: return@onSendQueued
                val item = actualViewModel.takePendingQueueItem(chatId, id) ?: return@onSendQueued
                scope.launch {
                    sendQueuedItemNow(
                        item, chatId, true, latestQueueBlocked, actualViewModel, focusManager,
                        latestCurrentChatId, onRequestAutoScrollToBottom, inputStyle, chatId, context, isLoading, userMessage, attachments
                    )
                }
            }
            // Both act only when a chat is open. Deleting reuses take and ignores the item it
            // returns.
            val onEditQueuedMessage: (Long) -> Unit = { id -> currentChatId?.let { actualViewModel.editPendingQueueItem(it, id) } }
            val onDeleteQueuedMessage: (Long) -> Unit = { id -> currentChatId?.let { actualViewModel.takePendingQueueItem(it, id) } }
            val onOpenFloating: () -> Unit = {
                actualViewModel.onFloatingButtonClick(FloatingMode.FULLSCREEN, voicePermissionLauncher, colorScheme, typography)
            }
            val inputProcessingState by actualViewModel.inputProcessingState.collectAsState()
            val showInputProcessingStatus by remember { UserPreferencesManager.getInstance(context).showInputProcessingStatus }.collectAsState(initial = true)
            // Shown only while loading and while the status preference is on (on until the stored
            // value arrives).
            if (isLoading && showInputProcessingStatus) InputProcessingStatus(inputProcessingState)
            // Text pasted into the input longer than the threshold goes in as a text file attachment instead.
            val onUserMessageChange: (androidx.compose.ui.text.input.TextFieldValue) -> Unit = { value ->
                val old = userMessage.value
                val start = old.selection.min.coerceAtMost(value.text.length)
                val pasted = if (value.text != old.text && value.selection.end > start) value.text.substring(start, value.selection.end) else ""
                if (convertLongPastedTextToFile && pasted.length > longPastedTextFileThreshold) {
                    scope.launch {
                        // Named by the current time in milliseconds under the cache's attachments
                        // folder.
                        val file = java.io.File(context.cacheDir, "attachments/pasted_text_${System.currentTimeMillis()}.txt")
                        // Disk work runs on the IO dispatcher. The folder is created before the
                        // write.
                        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { file.parentFile?.mkdirs(); file.writeText(pasted) }
                        // The file goes in by its absolute path, like a picked attachment.
                        actualViewModel.handleAttachment(file.absolutePath)
                    }
                } else actualViewModel.updateUserMessage(value)
            }
            // The classic style puts the settings bar above its input.
            if (inputStyle == "classic") {
                ClassicChatSettingsBar(
                    viewModel = actualViewModel,
                    onNavigateToUserPreferences = { onScreenChange(Screen.UserPreferencesSettings) }
                )
                ClassicChatInputSection(
                    userMessage = userMessage.value,
                    onUserMessageChange = onUserMessageChange,
                    onSendMessage = onSendMessage,
                    onCancelMessage = { currentChatId?.let { actualViewModel.cancelMessage(it) } },
                    isLoading = isLoading,
                    attachments = attachments.value,
                    onRemoveAttachment = AIChatScreenKt_AIChatScreen_29_1_2_5(actualViewModel),
                    onInsertAttachment = AIChatScreenKt_AIChatScreen_29_1_2_6(actualViewModel),
                    showAttachmentPanel = showAttachmentPanel,
                    setShowAttachmentPanel = AIChatScreenKt_AIChatScreen_29_1_2_37(actualViewModel),
                    replyToMessage = replyToMessage.value,
                    onClearReply = AIChatScreenKt_AIChatScreen_29_1_2_38(actualViewModel),
                    pendingQueue = currentChatId?.let { pendingQueue[it] }.orEmpty(),
                    onSendQueuedMessage = onSendQueuedMessage,
                    onEditQueuedMessage = onEditQueuedMessage,
                    onDeleteQueuedMessage = onDeleteQueuedMessage,
                    onOpenFloating = onOpenFloating,
                    isOverTokenLimit = isOverTokenLimit(actualViewModel, chatHistories.firstOrNull { it.id == currentChatId })
                )
            } else {
                AgentChatInputSection(
                    actualViewModel = actualViewModel,
                    userMessage = userMessage.value,
                    onUserMessageChange = onUserMessageChange,
                    onSendMessage = onSendMessage,
                    onQueueMessage = onSendMessage,
                    onCancelMessage = { currentChatId?.let { actualViewModel.cancelMessage(it) } },
                    isLoading = isLoading,
                    attachments = attachments.value,
                    onRemoveAttachment = AIChatScreenKt_AIChatScreen_29_1_2_5(actualViewModel),
                    onInsertAttachment = AIChatScreenKt_AIChatScreen_29_1_2_6(actualViewModel),
                    showAttachmentPanel = showAttachmentPanel,
                    setShowAttachmentPanel = AIChatScreenKt_AIChatScreen_29_1_2_37(actualViewModel),
                    replyToMessage = replyToMessage.value,
                    onClearReply = AIChatScreenKt_AIChatScreen_29_1_2_38(actualViewModel),
                    pendingQueue = currentChatId?.let { pendingQueue[it] }.orEmpty(),
                    onSendQueuedMessage = onSendQueuedMessage,
                    onEditQueuedMessage = onEditQueuedMessage,
                    onDeleteQueuedMessage = onDeleteQueuedMessage,
                    onOpenFloating = onOpenFloating,
                    onNavigateToModelConfig = { onScreenChange(Screen.ModelConfig) },
                    onNavigateToPackageManager = { onScreenChange(Screen.Packages) },
                    onNavigateToUserPreferences = { onScreenChange(Screen.UserPreferencesSettings) }
                )
            }
            // The attachment panel sits below the input in the column.
            if (showAttachmentPanel) {
                AttachmentPanel(
                    onAttachFile = AIChatScreenKt_AIChatScreen_29_1_2_4(actualViewModel),
                    onAttachScreenContent = AIChatScreenKt_AIChatScreen_29_1_2_7(actualViewModel),
                    onAttachNotifications = AIChatScreenKt_AIChatScreen_29_1_2_8(actualViewModel),
                    onAttachLocation = AIChatScreenKt_AIChatScreen_29_1_2_9(actualViewModel),
                    onAttachMemory = AIChatScreenKt_AIChatScreen_29_1_2_35_1(showMemoryFolderDialog),
                    onDismiss = { actualViewModel.resetAttachmentPanelState() },
                    onTakePhoto = AIChatScreenKt_AIChatScreen_29_1_2_36(actualViewModel)
                )
            }
        }
        // A translucent scrim covers the screen, and a tap on it closes the selector; the selector
        // is drawn over it at 300dp wide.
        if (showHistorySelector) {
            Box(
                modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.3f))
                    .clickable { actualViewModel.showChatHistorySelector(false) }
            )
            ChatHistorySelector(
                chatHistories = chatHistories,
                currentId = currentChatId,
                activeStreamingChatIds = loadingChatIds,
                searchQuery = searchQuery,
                onSearchQueryChange = ChatHistorySearchQueryHandler(actualViewModel),
                onNewChat = { actualViewModel.createNewChat(); actualViewModel.showChatHistorySelector(false) },
                onSelectChat = { actualViewModel.switchChat(it); actualViewModel.showChatHistorySelector(false) },
                onDeleteChat = actualViewModel::deleteChatHistory,
                onUpdateChatTitle = actualViewModel::updateChatTitle,
                onUpdateChatOrderAndGroup = actualViewModel::updateChatOrderAndGroup,
                onDeleteGroup = actualViewModel::deleteGroup,
                modifier = Modifier.fillMaxHeight().width(300.dp)
            )
        }
        // The config dialog is centered over a scrim. Custom config closes the dialog before
        // navigating.
        if (shouldShowConfigDialog) {
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.3f)), contentAlignment = Alignment.Center) {
                ConfigurationScreen(
                    onSaveApiKey = actualViewModel::saveApiKey,
                    onCustomConfig = { actualViewModel.dismissConfigDialog(); onScreenChange(Screen.ModelConfig) },
                    onDismiss = actualViewModel::dismissConfigDialog
                )
            }
        }
        editingSummary.value?.let { message ->
            val text = remember(message.timestamp) { mutableStateOf(message.content) }
            androidx.compose.material3.AlertDialog(
                onDismissRequest = { editingSummary.value = null },
                title = { androidx.compose.material3.Text(stringResource(if (message.sender == "ai") R.string.edit else R.string.settings_summary_title)) },
                text = { androidx.compose.material3.OutlinedTextField(text.value, { text.value = it }) },
                confirmButton = {
                    androidx.compose.material3.TextButton(onClick = {
                        if (message.sender == "ai") actualViewModel.updateMessageContent(message, text.value)
                        else actualViewModel.updateSummary(message, text.value)
                        editingSummary.value = null
                    }) { androidx.compose.material3.Text(stringResource(R.string.save)) }
                },
                dismissButton = { androidx.compose.material3.TextButton(onClick = { editingSummary.value = null }) { androidx.compose.material3.Text(stringResource(R.string.cancel)) } },
                modifier = Modifier.padding(horizontal = 24.dp),
                properties = androidx.compose.ui.window.DialogProperties(usePlatformDefaultWidth = false)
            )
        }
        // The browser stays open while the path is set; cancel clears it.
        workspaceBrowserPath.value?.let { path ->
            FileBrowser(initialPath = path, onCancel = { workspaceBrowserPath.value = null })
        }
        // On confirm the pending change is cleared first, which closes the dialog; then
        // confirmWorkspaceChange runs with it.
        pendingWorkspaceChange.value?.let { change ->
            WorkspaceChangeConfirmDialog(
                mode = change.mode,
                changes = change.changes,
                onConfirm = {
                    pendingWorkspaceChange.value = null
                    scope.launch { confirmWorkspaceChange(context, change) }
                },
                onDismiss = { pendingWorkspaceChange.value = null }
            )
        }
        // Dismiss and share clear the preview; save leaves it open.
        shareImagePreview?.let { file ->
            ShareImagePreviewDialog(
                imageFile = file,
                onDismiss = { actualViewModel.shareImagePreview.value = null },
                onSave = { scope.launch { saveImageFileToGallery(context, file) } },
                onShare = { actualViewModel.shareImagePreview.value = null; shareImageFile(context, file) }
            )
        }
        // Shown while a workspace directory is set; the dialogs close by clearing it.
        if (webContentDir.value != null) ExportAndroidAppDialogs(webContentDir)
        // Confirmed folders go to attachMemoryFolders; dismissing only hides the dialog.
        if (showMemoryFolderDialog.value) {
            com.ai.assistance.operit.ui.features.chat.components.MemoryFolderSelectionDialog(
                onConfirm = actualViewModel::attachMemoryFolders,
                onDismiss = { showMemoryFolderDialog.value = false }
            )
        }
        // Set by the image check near the top. Confirm closes it and opens model config; the other
        // button only closes it.
        if (showModelSuggestion.value) {
            androidx.compose.material3.AlertDialog(
                onDismissRequest = { showModelSuggestion.value = false },
                title = ComposableSingletonsAIChatScreen.`lambda-3`,
                text = ComposableSingletonsAIChatScreen.`lambda-4`,
                confirmButton = {
                    androidx.compose.material3.TextButton(onClick = { showModelSuggestion.value = false; onScreenChange(Screen.ModelConfig) }, content = ComposableSingletonsAIChatScreen.`lambda-1`)
                },
                dismissButton = { androidx.compose.material3.TextButton(onClick = { showModelSuggestion.value = false }, content = ComposableSingletonsAIChatScreen.`lambda-2`) }
            )
        }
        // Covers the screen while a workspace is being opened.
        androidx.compose.animation.AnimatedVisibility(visible = isOpeningWorkspace.value, content = ComposableSingletonsAIChatScreen.`lambda-6`)
        // Drawn last, so an error sits above every other layer.
        errorMessage?.let { ErrorDialog(errorMessage = it, onDismiss = { actualViewModel.uiStateDelegate.clearError() }) }
    }
}

/** The state of the current chat's running turn over the input: its message over a thin progress bar. */
@Composable
private fun InputProcessingStatus(state: InputProcessingState) {
    // Processing, Receiving and Error show their message; any other state returns before drawing,
    // so no status row appears.
    val message = when (state) {
        is InputProcessingState.Processing -> state.message
        is InputProcessingState.Receiving -> state.message
        is InputProcessingState.Error -> state.message
        else -> return
    }
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        androidx.compose.material3.Text(message, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        com.ai.assistance.operit.ui.features.chat.components.SimpleLinearProgressIndicator()
    }
}

/** Whether the chat's last context window reached the active model's context length (in thousands of tokens). */
@Composable
internal fun isOverTokenLimit(viewModel: ChatViewModel, chat: com.ai.assistance.operit.data.model.ChatHistory?): Boolean {
    val contextLength by viewModel.core.apiConfigDelegate.effectiveContextLength.collectAsState()
    // The context length is in thousands of tokens. For example, 128 gives a limit of 131072, and
    // a window of that size or more counts as over. With no chat the window counts as 0.
    return (chat?.currentWindowSize ?: 0) >= contextLength * 1024
}

/**
 * Exporting the chat's web workspace as an Android app: the app's identity (package, name,
 * version, optional icon), then the progress of the export, then where the package went or why it
 * failed. Closing any of them clears [webContentDir].
 */
@Composable
private fun ExportAndroidAppDialogs(webContentDir: androidx.compose.runtime.MutableState<java.io.File?>) {
    // This state is remembered inside a composable shown only while webContentDir is set. Closing
    // drops it, so the next export starts from the defaults again.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val packageName = remember { mutableStateOf("com.example.webapp") }
    // The app name starts as the workspace folder's name.
    val appName = remember { mutableStateOf(webContentDir.value?.name.orEmpty()) }
    val versionName = remember { mutableStateOf("1.0") }
    val versionCode = remember { mutableStateOf("1") }
    val iconUri = remember { mutableStateOf<android.net.Uri?>(null) }
    val exportProgress = remember { mutableStateOf(0f) }
    val exportStatus = remember { mutableStateOf("") }
    val showExportProgressDialog = remember { mutableStateOf(false) }
    val exportSuccess = remember { mutableStateOf(false) }
    val exportFilePath = remember { mutableStateOf<String?>(null) }
    val exportErrorMessage = remember { mutableStateOf<String?>(null) }
    val showExportCompleteDialog = remember { mutableStateOf(false) }
    // Cancelling the picker keeps the icon chosen before.
    val iconPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) iconUri.value = uri
    }
    // Turning off the platform width lets the 24dp padding set how wide the dialogs are.
    val dialogProperties = androidx.compose.ui.window.DialogProperties(usePlatformDefaultWidth = false)
    // Clearing the directory removes every export dialog.
    val close = { webContentDir.value = null }
    when {
        showExportCompleteDialog.value -> androidx.compose.material3.AlertDialog(
            onDismissRequest = close,
            title = ComposableSingletonsAIChatScreen.`lambda-8`,
            text = {
                Column {
                    androidx.compose.material3.Text(stringResource(if (exportSuccess.value) R.string.export_android_app_done else R.string.export_android_app_failed))
                    // Shows the file path on success or the error on failure; a missing value
                    // shows as empty text.
                    androidx.compose.material3.Text((if (exportSuccess.value) exportFilePath.value else exportErrorMessage.value).orEmpty())
                }
            },
            confirmButton = { androidx.compose.material3.TextButton(onClick = close, content = ComposableSingletonsAIChatScreen.`lambda-7`) },
            modifier = Modifier.padding(horizontal = 24.dp),
            properties = dialogProperties
        )
        // Dismissing does nothing and there are no buttons, so this dialog cannot be closed while
        // the export runs.
        showExportProgressDialog.value -> androidx.compose.material3.AlertDialog(
            onDismissRequest = {},
            title = { androidx.compose.material3.Text(stringResource(R.string.export_android_app)) },
            text = {
                Column(verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)) {
                    com.ai.assistance.operit.ui.features.chat.components.SimpleLinearProgressIndicator(progress = exportProgress.value)
                    androidx.compose.material3.Text(exportStatus.value)
                }
            },
            confirmButton = {},
            modifier = Modifier.padding(horizontal = 24.dp),
            properties = dialogProperties
        )
        else -> androidx.compose.material3.AlertDialog(
            onDismissRequest = close,
            title = { androidx.compose.material3.Text(stringResource(R.string.export_android_app)) },
            text = {
                Column {
                    // The four text fields come from label and state pairs, and each edits its own
                    // state.
                    listOf(
                        R.string.export_package_name to packageName, R.string.export_app_name to appName,
                        R.string.export_version_name to versionName, R.string.export_version_code to versionCode
                    ).forEach { (label, state) ->
                        androidx.compose.material3.OutlinedTextField(
                            value = state.value, onValueChange = { state.value = it }, singleLine = true,
                            label = { androidx.compose.material3.Text(stringResource(label)) }
                        )
                    }
                    androidx.compose.material3.TextButton(onClick = { iconPicker.launch("image/*") }) {
                        // Shows the chosen icon's last path segment, or the prompt when none is
                        // picked.
                        androidx.compose.material3.Text(iconUri.value?.lastPathSegment ?: stringResource(R.string.export_choose_icon))
                    }
                }
            },
            confirmButton = {
                androidx.compose.material3.TextButton(onClick = {
                    showExportProgressDialog.value = true
                    val icon = iconUri.value
                    scope.launch {
                        // With an icon, ExportAndroidAppAction runs with this coroutine scope;
                        // without one, exportAndroidAppFromScreen runs with a null icon. Both
                        // receive the same state holders.
                        if (icon != null) {
                            com.ai.assistance.operit.ui.features.chat.components.ExportAndroidAppAction(
                                context, packageName.value.trim(), appName.value.trim(), versionName.value.trim(), versionCode.value,
                                icon, webContentDir, exportProgress, exportStatus, showExportProgressDialog, exportSuccess,
                                exportFilePath, exportErrorMessage, showExportCompleteDialog
                            )(this)
                        } else {
                            exportAndroidAppFromScreen(
                                context, packageName.value.trim(), appName.value.trim(), versionName.value.trim(), versionCode.value,
                                null, webContentDir, exportProgress, exportStatus, showExportProgressDialog, exportSuccess,
                                exportFilePath, exportErrorMessage, showExportCompleteDialog
                            )
                        }
                    }
                }) { androidx.compose.material3.Text(stringResource(R.string.export_android_app_start)) }
            },
            dismissButton = { androidx.compose.material3.TextButton(onClick = close) { androidx.compose.material3.Text(stringResource(R.string.cancel)) } },
            modifier = Modifier.padding(horizontal = 24.dp),
            properties = dialogProperties
        )
    }
}
