/*
 * Draws the chat input that AgentChatInputSection also wraps: queued messages, the reply preview,
 * attachment chips and a text row, plus two dialogs. The token-limit dialog reads a MutableState
 * flag that a caller may supply, so a flag set elsewhere, such as by a key handler, raises the
 * same dialog; without one, a remembered local flag is used. The fullscreen editor is a second
 * OutlinedTextField bound to the same TextFieldValue and change callback, so edits in either view
 * stay in step. The trailing button chooses stop, voice or send from isLoading, whether anything
 * can be sent and whether a floating callback exists.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.remember
import com.ai.assistance.operit.ui.features.chat.components.LocalAttachmentViewer
import com.ai.assistance.operit.ui.features.chat.components.attachments.AttachmentViewerDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Reply
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.AttachmentInfo
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.ui.features.chat.components.style.input.common.DeleteMessageAction
import com.ai.assistance.operit.ui.features.chat.components.style.input.common.EditMessageAction
import com.ai.assistance.operit.ui.features.chat.components.style.input.common.PendingQueueMessageItem
import com.ai.assistance.operit.ui.features.chat.components.style.input.common.SendMessageAction

/**
 * The classic input: queued messages, the reply target, attachment chips, then the text field
 * with the attachment-panel button and send (queue while a reply runs) / cancel.
 */
@Composable
fun ClassicChatInputSection(
    userMessage: TextFieldValue,
    onUserMessageChange: (TextFieldValue) -> Unit,
    onSendMessage: () -> Unit,
    onCancelMessage: () -> Unit,
    isLoading: Boolean,
    attachments: List<AttachmentInfo>,
    onRemoveAttachment: (String) -> Unit,
    onInsertAttachment: (AttachmentInfo) -> Unit,
    showAttachmentPanel: Boolean,
    setShowAttachmentPanel: (Boolean) -> Unit,
    replyToMessage: ChatMessage?,
    onClearReply: () -> Unit,
    pendingQueue: List<PendingQueueMessageItem> = emptyList(),
    onSendQueuedMessage: (Long) -> Unit = {},
    onEditQueuedMessage: (Long) -> Unit = {},
    onDeleteQueuedMessage: (Long) -> Unit = {},
    onOpenFloating: (() -> Unit)? = null,
    isOverTokenLimit: Boolean = false,
    modifier: Modifier = Modifier,
    textFieldModifier: Modifier = Modifier,
    showTokenLimitDialog: androidx.compose.runtime.MutableState<Boolean> = remember { mutableStateOf(false) }
) {
    // The context is used only for the confirm button's label.
    val context = androidx.compose.ui.platform.LocalContext.current
    // Local to this section: only the expand button opens the fullscreen editor, and its close
    // button or a dismiss hides it.
    val showFullscreenInput = remember { mutableStateOf(false) }
    // Cancel and outside-dismiss only clear the flag and nothing is sent; the confirm button goes
    // through TokenLimitConfirmAction with the flag and onSendMessage.
    if (showTokenLimitDialog.value) {
        androidx.compose.material3.AlertDialog(
            onDismissRequest = { showTokenLimitDialog.value = false },
            text = { Text(stringResource(R.string.token_limit_warning)) },
            confirmButton = { androidx.compose.material3.TextButton(onClick = TokenLimitConfirmAction(showTokenLimitDialog, onSendMessage), content = ContinueSendTextButton(context).content) },
            dismissButton = { androidx.compose.material3.TextButton(onClick = { showTokenLimitDialog.value = false }) { Text(stringResource(R.string.cancel)) } }
        )
    }
    if (showFullscreenInput.value) {
        // usePlatformDefaultWidth = false removes the platform's dialog width limit so the Surface
        // can fill the screen.
        androidx.compose.ui.window.Dialog(
            onDismissRequest = { showFullscreenInput.value = false },
            properties = androidx.compose.ui.window.DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Surface(modifier = Modifier.fillMaxSize()) {
                Column {
                    IconButton(onClick = { showFullscreenInput.value = false }) { Icon(Icons.Default.Close, stringResource(R.string.common_exit_fullscreen)) }
                    // Same value and onUserMessageChange as the inline field, so closing this
                    // dialog keeps what was typed.
                    OutlinedTextField(value = userMessage, onValueChange = onUserMessageChange,
                        modifier = Modifier.fillMaxSize().padding(8.dp).testTag("fullscreen_chat_input"))
                }
            }
        }
    }
    Column(modifier = modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)) {
        // Each queued item gets send-now, edit and delete buttons; each action object is built
        // from its callback and the item itself.
        pendingQueue.forEach { item ->
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().testTag("pending_queue_item")) {
                Icon(Icons.Default.Schedule, contentDescription = null, modifier = Modifier.size(16.dp))
                Text(item.text, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f).padding(horizontal = 6.dp))
                IconButton(onClick = SendMessageAction(onSendQueuedMessage, item), modifier = Modifier.size(32.dp)) {
                    Icon(Icons.AutoMirrored.Filled.Send, stringResource(R.string.send_now), Modifier.size(16.dp))
                }
                IconButton(onClick = EditMessageAction(onEditQueuedMessage, item), modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.Edit, stringResource(R.string.edit), Modifier.size(16.dp))
                }
                IconButton(onClick = DeleteMessageAction(onDeleteQueuedMessage, item), modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.Delete, stringResource(R.string.delete), Modifier.size(16.dp))
                }
            }
        }
        // The reply preview is drawn only while a message is targeted; its close button calls
        // onClearReply.
        if (replyToMessage != null) {
            Surface(color = MaterialTheme.colorScheme.surfaceVariant, modifier = Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(start = 8.dp)) {
                    Icon(Icons.Default.Reply, contentDescription = null, modifier = Modifier.size(16.dp))
                    Text(replyToMessage.content, maxLines = 1, overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f).padding(horizontal = 6.dp))
                    IconButton(onClick = onClearReply, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Default.Close, stringResource(R.string.cancel), Modifier.size(16.dp))
                    }
                }
            }
        }
        // Non-null opens the viewer, and the viewer's close lambda clears it. The dialog is drawn
        // outside the attachments check, so an open viewer stays open if the last attachment is
        // removed.
        val viewingAttachment = remember { mutableStateOf<AttachmentInfo?>(null) }
        viewingAttachment.value?.let { AttachmentViewerDialog(it) { viewingAttachment.value = null } }
        // The viewer state is provided through LocalAttachmentViewer so chips inside the row can
        // open it without a parameter.
        if (attachments.isNotEmpty()) CompositionLocalProvider(LocalAttachmentViewer provides viewingAttachment) {
            val onRemove: (AttachmentInfo) -> Unit = { RemoveAttachmentAction(onRemoveAttachment, it)() }
            val onInsert: (AttachmentInfo) -> Unit = { InsertAttachmentAction(onInsertAttachment, it)() }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.padding(vertical = 4.dp)) {
                // Keys are file paths, and LazyRow requires unique keys, so two attachments with
                // the same filePath cannot be shown together.
                items(
                    count = attachments.size,
                    key = { index -> attachments[index].filePath },
                    contentType = ClassicChatInputSectionItemContentType(ClassicChatInputSectionNoKey, attachments)
                ) { index ->
                    ClassicChatInputSectionItemContent(attachments, onRemove, onInsert).invoke(this, index, currentComposer, 0)
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Passes the negated current flag; the caller decides what to do with it.
            IconButton(onClick = { setShowAttachmentPanel(!showAttachmentPanel) }) {
                Icon(Icons.Default.Add, contentDescription = stringResource(R.string.attachment_panel))
            }
            // Up to five visible lines; textFieldModifier comes first so a caller's key handler is
            // applied before the weight and test tag are added.
            OutlinedTextField(
                value = userMessage,
                onValueChange = onUserMessageChange,
                placeholder = { Text(stringResource(R.string.chat_input_hint)) },
                maxLines = 5,
                modifier = textFieldModifier.weight(1f).testTag("chat_input")
            )
            // Opens the fullscreen editor dialog above.
            IconButton(onClick = { showFullscreenInput.value = true }, content = ComposableSingletonsClassicChatInputSectionKt.lambda_1)
            // Same rule as the agent section: non-blank text or at least one attachment.
            val canSend = userMessage.text.isNotBlank() || attachments.isNotEmpty()
            // Stop appears only while loading with nothing to send; loading with text falls
            // through to the send button, which calls onSendMessage rather than cancelling.
            if (isLoading && !canSend) {
                IconButton(onClick = onCancelMessage) {
                    Icon(Icons.Default.Stop, contentDescription = stringResource(R.string.cancel))
                }
            } else if (!canSend && onOpenFloating != null) {
                // With nothing to send the button opens the floating voice assistant.
                IconButton(onClick = onOpenFloating) {
                    Icon(Icons.Default.Mic, contentDescription = stringResource(R.string.floating_open_voice))
                }
            } else {
                // Over the token limit the click raises the dialog instead of sending. This branch
                // can have canSend false only when idle with no onOpenFloating, and then the
                // button is disabled.
                IconButton(onClick = { if (isOverTokenLimit) showTokenLimitDialog.value = true else onSendMessage() }, enabled = canSend) {
                    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = stringResource(R.string.send_message))
                }
            }
        }
    }
}
