/*
 * Handles a send from the chat input. It stops when no chat is open, then lets registered input
 * hooks block, consume or rewrite the submission. Otherwise it either sends through the view model
 * or, in waifu merge-send mode, buffers the trimmed text. Hooks run twice: a submit_requested
 * check before anything changes, and a submitted notification after a normal send. The buffered
 * path sends no notification. Rewritten text is written back into the view model's input before
 * sendUserMessage, which takes no text argument.
 */
package com.ai.assistance.operit.ui.features.chat.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.AttachmentInfo
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.ui.features.chat.components.style.input.common.ChatInputHookRegistry
import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel

suspend fun sendChatInputMessage(
    currentChatId: String?,
    context: Context,
    actualViewModel: ChatViewModel,
    waifuMergeBuffer: SnapshotStateList<String>,
    focusManager: FocusManager,
    onRequestAutoScrollToBottom: () -> Unit,
    inputStyle: String,
    isMessageProcessing: Boolean,
    userMessage: State<TextFieldValue>,
    attachments: State<List<AttachmentInfo>>,
    isWaifuModeEnabled: State<Boolean>,
    isWaifuMergeSendEnabled: State<Boolean>,
    replyToMessage: State<ChatMessage?>
) {
    // A null or blank chat id stops the send with a short toast, and nothing is cleared.
    if (currentChatId.isNullOrBlank()) {
        Toast.makeText(
            context,
            context.getString(R.string.chat_please_create_new_chat),
            Toast.LENGTH_SHORT
        ).show()
        return
    }

    val hookContext = buildChatInputHookContext(
        inputStyle = inputStyle,
        currentChatId = currentChatId,
        context = context,
        isMessageProcessing = isMessageProcessing,
        userMessage = userMessage,
        attachments = attachments,
        stage = "submit_requested",
        sendAction = "send"
    )
    // The hook context captures the current input state with stage submit_requested, before any
    // state is changed.
    val submitDecision = ChatInputHookRegistry.dispatchSubmitRequested(hookContext)
    // Only block and consume end the send here; any other action value falls through to the normal
    // path.
    when (submitDecision.action) {
        "block" -> {
            showChatInputHookMessage(actualViewModel, submitDecision.message)
            return
        }
        "consume" -> {
            // Consume clears the input and attachment panel only when the hook asks for it; block
            // never clears them.
            if (submitDecision.clearInput) {
                actualViewModel.updateUserMessage(TextFieldValue(""))
                actualViewModel.resetAttachmentPanelState()
            }
            showChatInputHookMessage(actualViewModel, submitDecision.message)
            return
        }
    }

    showChatInputHookMessage(actualViewModel, submitDecision.noticeMessage)

    val originalMessage = userMessage.value.text
    // A null hook text keeps the typed text. For example, typed "hi" with hook text "hello" sets
    // the field to "hello" with the cursor at 5.
    val messageText = submitDecision.text ?: originalMessage
    if (messageText != originalMessage) {
        actualViewModel.updateUserMessage(
            TextFieldValue(
                messageText,
                TextRange(messageText.length)
            )
        )
    }

    // Plain text in waifu mode is buffered and shown, to be sent later as one merged message
    val shouldUseMergeSend = isWaifuModeEnabled.value &&
        isWaifuMergeSendEnabled.value &&
        attachments.value.isEmpty() &&
        replyToMessage.value == null &&
        messageText.isNotBlank()

    // Attachments, a reply target, blank text, or waifu or merge-send being off all lead to the
    // normal send.
    if (!shouldUseMergeSend) {
        focusManager.clearFocus()
        actualViewModel.sendUserMessage()
        actualViewModel.resetAttachmentPanelState()
        onRequestAutoScrollToBottom()
        // The submitted notification carries the possibly rewritten text, with the cursor placed
        // at its end.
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
                sendAction = "send"
            )
        )
        return
    }

    // On the merge path the trimmed text is buffered and shown as a user message, then the input
    // is cleared; the view model's send is not called here.
    waifuMergeBuffer.add(messageText.trim())
    actualViewModel.addVisibleUserMessageToCurrentChat(messageText.trim())
    actualViewModel.updateUserMessage(TextFieldValue(""))
    actualViewModel.resetAttachmentPanelState()
    focusManager.clearFocus()
    onRequestAutoScrollToBottom()
}
