package com.ai.assistance.operit.ui.features.chat.screens

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue
import com.ai.assistance.operit.data.model.AttachmentInfo
import com.ai.assistance.operit.ui.features.chat.components.style.input.common.ChatInputHookContext
import com.ai.assistance.operit.ui.features.chat.components.style.input.common.PendingQueueMessageItem
import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel

/** The hook context of the chat input; [messageText] and the selection default to the typed text. */
fun buildChatInputHookContext(
    inputStyle: String,
    currentChatId: String?,
    context: Context,
    isMessageProcessing: Boolean,
    userMessage: State<TextFieldValue>,
    attachments: State<List<AttachmentInfo>>,
    stage: String,
    sendAction: String,
    messageText: String? = null,
    selectionStart: Int? = null,
    selectionEnd: Int? = null,
    inputSource: String? = null,
    targetChatId: String? = null
): ChatInputHookContext {
    val typed = userMessage.value
    return ChatInputHookContext(
        stage = stage,
        inputStyle = inputStyle,
        chatId = currentChatId,
        targetChatId = targetChatId ?: currentChatId,
        isMessageProcessing = isMessageProcessing,
        text = messageText ?: typed.text,
        selectionStart = selectionStart ?: typed.selection.start,
        selectionEnd = selectionEnd ?: typed.selection.end,
        attachmentNames = attachments.value.map { it.fileName },
        inputSource = inputSource ?: "input",
        sendAction = sendAction
    )
}

/** Shows a hook's message as a toast; blank or null shows nothing. */
fun showChatInputHookMessage(viewModel: ChatViewModel, message: String?) {
    if (!message.isNullOrBlank()) viewModel.uiStateDelegate.showToast(message)
}

/** Puts a queued message a hook blocked back at the head of its chat's queue. */
fun restorePendingQueueItem(viewModel: ChatViewModel, chatId: String, item: PendingQueueMessageItem) {
    viewModel.restorePendingQueueItem(chatId, item)
}
