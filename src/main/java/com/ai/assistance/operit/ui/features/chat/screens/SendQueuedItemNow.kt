/*
 * Sends one item from a chat's pending queue immediately. It runs the same submit hooks as typed
 * input, tagged with queue as source and action and with the queue's chat as target. A blocking
 * hook puts the item back into the queue, while a consuming hook does not restore it. When asked
 * to cancel the running conversation while the queue is blocked, it suppresses the next automatic
 * dequeue, cancels, and suspends until the blocked state clears. Only then does it send the
 * possibly rewritten text to the queue's chat.
 */
package com.ai.assistance.operit.ui.features.chat.screens

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.input.TextFieldValue
import com.ai.assistance.operit.data.model.AttachmentInfo
import com.ai.assistance.operit.ui.features.chat.components.style.input.common.ChatInputHookRegistry
import com.ai.assistance.operit.ui.features.chat.components.style.input.common.PendingQueueMessageItem
import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel
import kotlinx.coroutines.flow.first

suspend fun sendQueuedItemNow(
    item: PendingQueueMessageItem,
    queueChatId: String,
    cancelCurrentConversation: Boolean,
    latestQueueBlocked: State<Boolean>,
    actualViewModel: ChatViewModel,
    focusManager: FocusManager,
    latestCurrentChatId: State<String?>,
    onRequestAutoScrollToBottom: () -> Unit,
    inputStyle: String,
    currentChatId: String?,
    context: Context,
    isMessageProcessing: Boolean,
    userMessage: State<TextFieldValue>,
    attachments: State<List<AttachmentInfo>>
) {
    // The hook sees the queued item's text with the cursor at its end. currentChatId and the input
    // state still describe the visible input field, not the queued chat.
    val hookContext = buildChatInputHookContext(
        inputStyle = inputStyle,
        currentChatId = currentChatId,
        context = context,
        isMessageProcessing = isMessageProcessing,
        userMessage = userMessage,
        attachments = attachments,
        stage = "submit_requested",
        messageText = item.text,
        selectionStart = item.text.length,
        selectionEnd = item.text.length,
        inputSource = "queue",
        sendAction = "queue",
        targetChatId = queueChatId
    )
    val submitDecision = ChatInputHookRegistry.dispatchSubmitRequested(hookContext)

    when (submitDecision.action) {
        "block" -> {
            restorePendingQueueItem(
                viewModel = actualViewModel,
                chatId = queueChatId,
                item = item
            )
            showChatInputHookMessage(actualViewModel, submitDecision.message)
            return
        }
        "consume" -> {
            showChatInputHookMessage(actualViewModel, submitDecision.message)
            return
        }
    }

    showChatInputHookMessage(actualViewModel, submitDecision.noticeMessage)

    val messageText = submitDecision.text ?: item.text
    // Waiting is needed only when cancelling while the queue is blocked; otherwise the send
    // follows right away.
    val shouldWaitForCancelVisibility = cancelCurrentConversation && latestQueueBlocked.value
    if (shouldWaitForCancelVisibility) {
        // Suppression is registered before cancelMessage runs for the same chat id.
        actualViewModel.suppressNextPendingQueueAutoDequeue(queueChatId)
    }
    if (cancelCurrentConversation) {
        actualViewModel.cancelMessage(chatId = queueChatId)
    }
    if (shouldWaitForCancelVisibility) {
        // Wait until the cancelled conversation no longer blocks the queue
        snapshotFlow { latestQueueBlocked.value }
            .first { blocked ->
                !blocked
            }
    }

    focusManager.clearFocus()
    actualViewModel.sendTextMessage(
        messageText,
        chatId = queueChatId
    )
    // Scrolls only when the queued chat is the one shown now, read from the latest state after any
    // wait.
    if (latestCurrentChatId.value == queueChatId) {
        onRequestAutoScrollToBottom()
    }
    // The submitted notification repeats the request context but carries the final text.
    ChatInputHookRegistry.dispatchNotification(
        buildChatInputHookContext(
            inputStyle = inputStyle,
            currentChatId = currentChatId,
            context = context,
            isMessageProcessing = isMessageProcessing,
            userMessage = userMessage,
            attachments = attachments,
            stage = "submitted",
            messageText = messageText,
            selectionStart = messageText.length,
            selectionEnd = messageText.length,
            inputSource = "queue",
            sendAction = "queue",
            targetChatId = queueChatId
        )
    )
}
