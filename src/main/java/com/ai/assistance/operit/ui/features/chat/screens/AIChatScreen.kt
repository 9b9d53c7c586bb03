package com.ai.assistance.operit.ui.features.chat.screens

import android.app.Application
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ai.assistance.operit.R
import com.ai.assistance.operit.ui.components.ErrorDialog
import com.ai.assistance.operit.ui.features.chat.components.AttachmentPanel
import com.ai.assistance.operit.ui.features.chat.components.ChatArea
import com.ai.assistance.operit.ui.features.chat.components.style.input.classic.ClassicChatInputSection
import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel
import com.ai.assistance.operit.ui.main.screens.Screen
import kotlinx.coroutines.launch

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
    val actualViewModel: ChatViewModel = viewModel(
        factory = ViewModelProvider.AndroidViewModelFactory.getInstance(context.applicationContext as Application)
    )
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current

    val currentChatId by actualViewModel.currentChatId.collectAsState()
    val chatHistory by actualViewModel.chatHistory.collectAsState()
    val isLoading by actualViewModel.isLoading.collectAsState()
    val userMessage = actualViewModel.userMessage.collectAsState()
    val attachments = actualViewModel.attachments.collectAsState()
    val replyToMessage = actualViewModel.replyToMessage.collectAsState()
    val showAttachmentPanel by actualViewModel.attachmentPanelState.collectAsState()
    val pendingQueue by actualViewModel.pendingQueue.collectAsState()
    val showHistorySelector by actualViewModel.showChatHistorySelector.collectAsState()
    val chatHistories by actualViewModel.chatHistories.collectAsState()
    val loadingChatIds by actualViewModel.loadingChatIds.collectAsState()
    val searchQuery by actualViewModel.chatHistorySearchQuery.collectAsState()
    val errorMessage by actualViewModel.uiStateDelegate.errorMessage.collectAsState()
    val latestCurrentChatId = rememberUpdatedState(currentChatId)
    val latestQueueBlocked = rememberUpdatedState(isLoading)
    val waifuMergeBuffer = remember { mutableStateListOf<String>() }
    val isWaifuModeEnabled = remember { mutableStateOf(false) }
    val isWaifuMergeSendEnabled = remember { mutableStateOf(false) }
    val inputStyle = "classic"
    val colorScheme = MaterialTheme.colorScheme
    val typography = MaterialTheme.typography
    val voicePermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}

    LaunchedEffect(actualViewModel) {
        actualViewModel.uiStateDelegate.toastEvent.collect { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { actualViewModel.toggleChatHistorySelector() }) {
                    Icon(Icons.Default.History, contentDescription = stringResource(R.string.chat_history))
                }
                IconButton(onClick = { actualViewModel.createNewChat() }) {
                    Icon(Icons.Default.Add, contentDescription = stringResource(R.string.new_chat))
                }
            }
            ChatArea(
                chatHistory = chatHistory,
                isLoading = isLoading,
                modifier = Modifier.weight(1f),
                onSelectMessageToEdit = { index, message, _ -> actualViewModel.editAndResendMessage(index, message) },
                onDeleteMessage = { index -> actualViewModel.deleteMessage(index) },
                onRollbackToMessage = { index -> actualViewModel.deleteMessagesFrom(index) },
                onReplyToMessage = { message -> actualViewModel.setReplyToMessage(message) }
            )
            ClassicChatInputSection(
                userMessage = userMessage.value,
                onUserMessageChange = actualViewModel::updateUserMessage,
                onSendMessage = {
                    scope.launch {
                        val chatId = latestCurrentChatId.value
                        if (isLoading && chatId != null) {
                            actualViewModel.queueMessage(chatId, userMessage.value.text.trim())
                            actualViewModel.updateUserMessage(androidx.compose.ui.text.input.TextFieldValue(""))
                            return@launch
                        }
                        sendChatInputMessage(
                            chatId, context, actualViewModel, waifuMergeBuffer, focusManager, {},
                            inputStyle, isLoading, userMessage, attachments, isWaifuModeEnabled,
                            isWaifuMergeSendEnabled, replyToMessage
                        )
                    }
                },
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
                onSendQueuedMessage = { id ->
                    val chatId = currentChatId ?: return@ClassicChatInputSection
                    val item = actualViewModel.takePendingQueueItem(chatId, id) ?: return@ClassicChatInputSection
                    scope.launch {
                        sendQueuedItemNow(
                            item, chatId, true, latestQueueBlocked, actualViewModel, focusManager,
                            latestCurrentChatId, {}, inputStyle, chatId, context, isLoading, userMessage, attachments
                        )
                    }
                },
                onEditQueuedMessage = { id -> currentChatId?.let { actualViewModel.editPendingQueueItem(it, id) } },
                onDeleteQueuedMessage = { id -> currentChatId?.let { actualViewModel.takePendingQueueItem(it, id) } },
                onOpenFloating = {
                    actualViewModel.onFloatingButtonClick(FloatingMode.FULLSCREEN, voicePermissionLauncher, colorScheme, typography)
                }
            )
            if (showAttachmentPanel) {
                AttachmentPanel(
                    onAttachFile = AIChatScreenKt_AIChatScreen_29_1_2_4(actualViewModel),
                    onAttachScreenContent = AIChatScreenKt_AIChatScreen_29_1_2_7(actualViewModel),
                    onAttachNotifications = AIChatScreenKt_AIChatScreen_29_1_2_8(actualViewModel),
                    onAttachLocation = AIChatScreenKt_AIChatScreen_29_1_2_9(actualViewModel),
                    onDismiss = { actualViewModel.resetAttachmentPanelState() }
                )
            }
        }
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
        errorMessage?.let { ErrorDialog(errorMessage = it, onDismiss = { actualViewModel.uiStateDelegate.clearError() }) }
    }
}
