/*
 * Renders a chat's messages as a scrolling column of bubbles, each with a long-press menu, and
 * ties the scroll position to the newest message. ChatArea reads text-layout and display switches
 * from the preference managers. It records each message's laid-out top in an anchor map keyed by
 * timestamp, and uses those anchors for the position chip and for jumping to a message.
 * ChatMessageItem draws one bubble and its menu. State is shared through MutableState holders:
 * autoScrollToBottom decides whether growing content pulls the view down, and pendingDeleteIndex
 * links a menu's delete to the confirmation dialog.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.SuggestionChip
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.collectLatest
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.ai.assistance.operit.data.model.ChatMessage
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Reply
import androidx.compose.material.icons.filled.Summarize
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ai.assistance.operit.R
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.rememberCoroutineScope
import com.ai.assistance.operit.plugins.chatmessage.ChatMessageMenuDialogRequest
import com.ai.assistance.operit.plugins.chatmessage.ChatMessageMenuItemDefinition
import com.ai.assistance.operit.plugins.chatmessage.ChatMessageMenuItemParams
import com.ai.assistance.operit.ui.features.chat.components.style.cursor.CursorSummaryMessage
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.data.preferences.showModelProviderFlow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.draw.clip
import coil.compose.AsyncImage
import com.ai.assistance.operit.ui.common.markdown.StreamMarkdownRenderer
import com.ai.assistance.operit.ui.features.chat.components.part.CustomXmlRenderer
import com.ai.assistance.operit.ui.theme.AiMarkdownTextLayoutSettings
import kotlinx.coroutines.launch

// Message menu item labels and icons
internal val copyMessageLabel: @Composable () -> Unit = { Text(stringResource(R.string.copy_message), fontSize = 13.sp, style = MaterialTheme.typography.bodyMedium) }
/**
 * Each label and icon pair uses one string resource for both the visible text and the icon's
 * content description, so a menu entry reads the same to screen readers as on screen; every icon
 * is 16dp and tinted onSurfaceVariant.
 */
internal val copyMessageIcon: @Composable () -> Unit = { Icon(Icons.Default.ContentCopy, stringResource(R.string.copy_message), Modifier.size(16.dp), MaterialTheme.colorScheme.onSurfaceVariant) }
internal val readMessageLabel: @Composable () -> Unit = { Text(stringResource(R.string.read_message), fontSize = 13.sp, style = MaterialTheme.typography.bodyMedium) }
internal val readMessageIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Rounded.VolumeUp, stringResource(R.string.read_message), Modifier.size(16.dp), MaterialTheme.colorScheme.onSurfaceVariant) }
internal val editAndResendLabel: @Composable () -> Unit = { Text(stringResource(R.string.edit_and_resend), fontSize = 13.sp, style = MaterialTheme.typography.bodyMedium) }
internal val editAndResendIcon: @Composable () -> Unit = { Icon(Icons.Default.Edit, stringResource(R.string.edit_and_resend), Modifier.size(16.dp), MaterialTheme.colorScheme.onSurfaceVariant) }
internal val rollbackLabel: @Composable () -> Unit = { Text(stringResource(R.string.rollback_to_here), fontSize = 13.sp, style = MaterialTheme.typography.bodyMedium) }
internal val rollbackIcon: @Composable () -> Unit = { Icon(Icons.Default.DeleteSweep, stringResource(R.string.rollback_to_here), Modifier.size(16.dp), MaterialTheme.colorScheme.onSurfaceVariant) }
internal val regenerateLabel: @Composable () -> Unit = { Text(stringResource(R.string.chat_regenerate_single), fontSize = 13.sp, style = MaterialTheme.typography.bodyMedium) }
internal val regenerateIcon: @Composable () -> Unit = { Icon(Icons.Default.Refresh, stringResource(R.string.chat_regenerate_single), Modifier.size(16.dp), MaterialTheme.colorScheme.onSurfaceVariant) }
internal val modifyMemoryLabel: @Composable () -> Unit = { Text(stringResource(R.string.modify_memory), fontSize = 13.sp, style = MaterialTheme.typography.bodyMedium) }
internal val modifyMemoryIcon: @Composable () -> Unit = { Icon(Icons.Default.AutoFixHigh, stringResource(R.string.modify_memory), Modifier.size(16.dp), MaterialTheme.colorScheme.onSurfaceVariant) }
internal val deleteVariantLabel: @Composable () -> Unit = { Text(stringResource(R.string.chat_delete_single_variant), fontSize = 13.sp, style = MaterialTheme.typography.bodyMedium) }
internal val deleteVariantIcon: @Composable () -> Unit = { Icon(Icons.Default.Delete, stringResource(R.string.chat_delete_single_variant), Modifier.size(16.dp), MaterialTheme.colorScheme.onSurfaceVariant) }
internal val deleteLabel: @Composable () -> Unit = { Text(stringResource(R.string.delete), fontSize = 13.sp, style = MaterialTheme.typography.bodyMedium) }
internal val deleteIcon: @Composable () -> Unit = { Icon(Icons.Default.Delete, stringResource(R.string.delete), Modifier.size(16.dp), MaterialTheme.colorScheme.onSurfaceVariant) }
internal val replyLabel: @Composable () -> Unit = { Text(stringResource(R.string.reply_message), fontSize = 13.sp, style = MaterialTheme.typography.bodyMedium) }
internal val replyIcon: @Composable () -> Unit = { Icon(Icons.Default.Reply, stringResource(R.string.reply_message), Modifier.size(16.dp), MaterialTheme.colorScheme.onSurfaceVariant) }
internal val insertSummaryLabel: @Composable () -> Unit = { Text(stringResource(R.string.insert_summary), fontSize = 13.sp, style = MaterialTheme.typography.bodyMedium) }
internal val insertSummaryIcon: @Composable () -> Unit = { Icon(Icons.Default.Summarize, stringResource(R.string.insert_summary), Modifier.size(16.dp), MaterialTheme.colorScheme.onSurfaceVariant) }
internal val createBranchLabel: @Composable () -> Unit = { Text(stringResource(R.string.create_branch), fontSize = 13.sp, style = MaterialTheme.typography.bodyMedium) }
internal val createBranchIcon: @Composable () -> Unit = { Icon(Icons.Default.AccountTree, stringResource(R.string.create_branch), Modifier.size(16.dp), MaterialTheme.colorScheme.onSurfaceVariant) }
internal val infoLabel: @Composable () -> Unit = { Text(stringResource(R.string.info), fontSize = 13.sp, style = MaterialTheme.typography.bodyMedium) }
internal val infoIcon: @Composable () -> Unit = { Icon(Icons.Default.Info, stringResource(R.string.info), Modifier.size(16.dp), MaterialTheme.colorScheme.onSurfaceVariant) }
internal val multiSelectLabel: @Composable () -> Unit = { Text(stringResource(R.string.multi_select), fontSize = 13.sp, style = MaterialTheme.typography.bodyMedium) }
internal val multiSelectIcon: @Composable () -> Unit = { Icon(Icons.Default.CheckCircle, stringResource(R.string.multi_select), Modifier.size(16.dp), MaterialTheme.colorScheme.onSurfaceVariant) }
/**
 * Slots typed RowScope.() -> Unit fit button content parameters such as TextButton's, unlike the
 * plain () -> Unit slots used for menu text and dialog titles.
 */
internal val floatingCloseButtonLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.floating_close)) }
internal val hiddenUserMessageBadge: @Composable () -> Unit = { Text(stringResource(R.string.chat_hidden_user_message_badge)) }
// Delete message confirmation
internal val confirmDeleteActionLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.confirm_delete_action)) }
internal val cancelLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
/**
 * confirmDeleteLabel and deleteMessageConfirmMessage fill the title and text slots of the delete
 * dialog at the end of ChatArea.
 */
internal val confirmDeleteLabel: @Composable () -> Unit = { Text(stringResource(R.string.confirm_delete)) }
internal val deleteMessageConfirmMessage: @Composable () -> Unit = { Text(stringResource(R.string.chat_delete_message_confirm_message)) }
// Copy format options
internal val plainTextLabel: @Composable () -> Unit = { Text(stringResource(R.string.plain_text)) }
internal val markdownSourceLabel: @Composable () -> Unit = { Text(stringResource(R.string.markdown_source)) }
internal val xmlSourceLabel: @Composable () -> Unit = { Text(stringResource(R.string.xml_source)) }

/**
 * Matches any run from a < to the next >, whether or not it is a well-formed tag, so text such as
 * 1 < 2 > 0 loses its middle too. cleanXmlTags strips these matches, squeezes three or more line
 * breaks to two, then trims. For example, a<tool>x</tool>, four line breaks and b becomes ax, two
 * line breaks and b.
 */
private val XML_TAG = Regex("<[^>]+>")

/** Message text without its XML tags (tool calls, results, status), as copied to the clipboard. */
fun cleanXmlTags(content: String): String =
    XML_TAG.replace(content, "").replace(Regex("\\n{3,}"), "\n\n").trim()

/**
 * The messages of the current chat, newest at the bottom. A long press opens a message's menu:
 * copy, read aloud, edit and resend, rollback, reply, insert summary, create branch, multi-select,
 * delete (after a confirmation). In multi-select mode a tap selects instead.
 */
@Composable
fun ChatArea(
    chatHistory: List<ChatMessage>,
    isLoading: Boolean,
    modifier: Modifier = Modifier,
    scrollState: ScrollState = rememberScrollState(),
    onSelectMessageToEdit: ((Int, ChatMessage, String) -> Unit)? = null,
    onDeleteMessage: ((Int) -> Unit)? = null,
    onRollbackToMessage: ((Int) -> Unit)? = null,
    onReplyToMessage: ((ChatMessage) -> Unit)? = null,
    onCreateBranch: ((Long) -> Unit)? = null,
    onSpeakMessage: ((String) -> Unit)? = null,
    onInsertSummary: ((Int, ChatMessage) -> Unit)? = null,
    onCopyMessage: ((ChatMessage) -> Unit)? = null,
    onToggleMultiSelectMode: ((Int) -> Unit)? = null,
    isMultiSelectMode: Boolean = false,
    selectedMessageIndices: Set<Int> = emptySet(),
    onToggleMessageSelection: (Int) -> Unit = {},
    onEditSummary: ((ChatMessage) -> Unit)? = null,
    chatId: String? = null,
    onModifyMemory: ((ChatMessage) -> Unit)? = null,
    currentMessageIndex: MutableState<Int> = remember { mutableStateOf(0) },
    pendingJumpToMessageTimestamp: MutableState<Long?> = remember { mutableStateOf(null) },
    // Auto-scroll follows the end of the list until the user scrolls up; back at the bottom it follows again.
    autoScrollToBottom: MutableState<Boolean> = remember { mutableStateOf(true) }
) {
    // Holds the index of the message waiting for delete confirmation; null means no dialog. The
    // wrapped delete handed to each item sets it, and confirm, cancel or dismiss clears it.
    val pendingDeleteIndex = remember { mutableStateOf<Int?>(null) }
    val context = LocalContext.current
    val preferences = remember { UserPreferencesManager.getInstance(context) }
    // The flows are collected with initial values of 1, 0 and 12, so the first frame lays out
    // markdown with those until the stored values arrive.
    val lineHeightMultiplier by preferences.aiMarkdownLineHeightMultiplier.collectAsState(initial = 1f)
    val letterSpacing by preferences.aiMarkdownLetterSpacing.collectAsState(initial = 0f)
    val paragraphSpacing by preferences.aiMarkdownParagraphSpacing.collectAsState(initial = 12f)
    // Rebuilt on every recomposition from the three collected values and passed to every bubble.
    val textLayoutSettings = AiMarkdownTextLayoutSettings(lineHeightMultiplier, letterSpacing, paragraphSpacing)
    val displayPreferences = remember { DisplayPreferencesManager.getInstance(context) }
    // The flow object is wrapped in remember, so the same instance is collected across
    // recompositions.
    val showModelProvider by remember { displayPreferences.showModelProviderFlow }.collectAsState(initial = false)
    val showModelName by displayPreferences.showModelName.collectAsState(initial = false)
    val showRoleName by displayPreferences.showRoleName.collectAsState(initial = false)
    // The global user name and avatar (display and theme settings) head the user's messages when show user name is on.
    val showUserName by displayPreferences.showUserName.collectAsState(initial = false)
    // Name and avatar start as null, so user bubbles show no header until the stored values are
    // collected.
    val globalUserName by displayPreferences.globalUserName.collectAsState(initial = null)
    val globalUserAvatarUri by displayPreferences.globalUserAvatarUri.collectAsState(initial = null)
    // Holds the laid-out top and height of each message, keyed by timestamp and written from
    // onGloballyPositioned. As a state map, its new entries are seen by the centre-tracking
    // snapshotFlow and the jump effect. Messages with equal timestamps share one entry.
    val anchors = remember { mutableStateMapOf<Long, ChatScrollMessageAnchor>() }
    // Passed to every item, which stores AI bubble sizes in it and reads a height back for the
    // bubble's first frame.
    val heightMemory = rememberChatMessageHeightMemory(chatHistory)
    // Non-null only when the last message is from the AI; a user or summary message at the end
    // gives null.
    val lastAi = chatHistory.lastOrNull()?.takeIf { it.sender == "ai" }
    // Keyed on that message's timestamp, so a newly appended AI message starts with the flag false
    // again. While it is false and isLoading holds, the last AI bubble shows a spinner instead of
    // its text.
    val hasLastAiMessageStartedStreaming = remember(lastAi?.timestamp) { mutableStateOf(false) }
    // Height in pixels of the visible area, from onSizeChanged on the outer Box; 0 until the first
    // layout.
    val viewportHeight = remember { mutableStateOf(0) }
    val showNavigatorChip = remember { mutableStateOf(false) }
    // Set true when a drag begins. It and showNavigatorChip are handed to observeScrollSnapshot as
    // MutableState holders.
    val userScrollSessionActive = remember { mutableStateOf(false) }
    val isDragged = scrollState.interactionSource.collectIsDraggedAsState()
    val scope = rememberCoroutineScope()
    // rememberUpdatedState gives long-running collectors the latest values without restarting
    // them. Those LaunchedEffects are keyed only on scrollState, so they would otherwise keep the
    // values from their first run.
    val currentAutoScrollToBottom = rememberUpdatedState(autoScrollToBottom.value)
    val currentOnAutoScrollToBottomChange = rememberUpdatedState<((Boolean) -> Unit)?> { autoScrollToBottom.value = it }
    val currentHasNewerDisplayHistory = rememberUpdatedState(false)
    val currentOnRequestLatestMessages = rememberUpdatedState<(() -> Unit)?>(null)
    // Lets the centre-tracking snapshotFlow read the current list, since that collector is not
    // restarted when chatHistory changes.
    val currentHistory = rememberUpdatedState(chatHistory)
    // Switching chats turns following the bottom back on, wherever the previous chat was left.
    LaunchedEffect(chatId) { autoScrollToBottom.value = true }
    // Re-runs on every change of the last AI content, passing that text (empty when there is none)
    // and the flag holder to markStreamingStarted.
    LaunchedEffect(lastAi?.content) { markStreamingStarted(lastAi?.content.orEmpty(), hasLastAiMessageStartedStreaming) }
    // Follows content growth: each new maxValue, from streamed text or new messages, scrolls
    // straight to the end while autoScrollToBottom is true. The MutableState is read directly, so
    // a later toggle takes effect without restarting the collector.
    LaunchedEffect(scrollState) {
        snapshotFlow { scrollState.maxValue }.collect { if (autoScrollToBottom.value) scrollState.scrollTo(it) }
    }
    LaunchedEffect(scrollState) {
        // This mutable int box lives across emissions of the collector, so observeScrollPosition
        // can compare each offset with the previous one.
        val lastPosition = Ref.IntRef()
        snapshotFlow { scrollState.value }.collect {
            observeScrollPosition(it, scrollState, lastPosition, currentAutoScrollToBottom, currentOnAutoScrollToBottomChange, currentHasNewerDisplayHistory)
        }
    }
    // Only the start of a drag sets the session flag; the end of a drag changes nothing here.
    LaunchedEffect(isDragged.value) { if (isDragged.value) userScrollSessionActive.value = true }
    LaunchedEffect(scrollState) {
        // Emits the index of the message at the viewport centre, which is the offset plus half the
        // viewport. The chosen message is the last one whose top is at or above that centre.
        // Example: offset 1000 and viewport 800 give centre 1400, and tops 0, 600, 1300 and 2000
        // select index 2. No match gives -1, which is sent as null.
        snapshotFlow {
            val centre = scrollState.value + viewportHeight.value / 2
            val centered = currentHistory.value.indexOfLast { anchors[it.timestamp]?.let { a -> a.absoluteTopPx <= centre } == true }
            // Pairing the snapshot with the session flag makes a change of that flag re-emit even
            // when the snapshot is the same; the flag itself is then ignored. collectLatest
            // cancels an unfinished observeScrollSnapshot when a newer value arrives.
            ChatScrollNavigatorSnapshot(centered.takeIf { it >= 0 }, scrollState.isScrollInProgress) to userScrollSessionActive.value
        }.collectLatest { (snapshot, _) ->
            observeScrollSnapshot(snapshot, scrollState, currentMessageIndex, userScrollSessionActive, isDragged, showNavigatorChip)
        }
    }
    // A jump from the message locator waits until its message is laid out.
    val onRevealMessageForLocator: suspend (Long) -> Boolean = { timestamp ->
        anchors[timestamp]?.let { anchor ->
            autoScrollToBottom.value = false
            // Following is turned off and the pending jump cleared before the animation starts.
            // Without that, the maxValue collector would pull the view back to the end while it
            // scrolls to the message.
            pendingJumpToMessageTimestamp.value = null
            scrollState.animateScrollTo(anchor.absoluteTopPx.toInt())
            // Returns true once the jump starts. With no anchor yet the lambda returns false and
            // leaves the pending timestamp set.
            true
        } ?: false
    }
    // Keyed on the pending timestamp, the history and the anchor count, so a jump that found no
    // anchor runs again as more messages are laid out.
    LaunchedEffect(pendingJumpToMessageTimestamp.value, chatHistory, anchors.size) {
        pendingJumpToMessageTimestamp.value?.let { revealPendingJump(onRevealMessageForLocator, it, chatHistory, pendingJumpToMessageTimestamp) }
    }
    // The chip and the button are drawn over the scrolling column inside this Box; its measured
    // height feeds the centre calculation.
    Box(modifier = modifier.fillMaxWidth().onSizeChanged { viewportHeight.value = it.height }) {
        // verticalScroll is applied before padding, so the padding scrolls with the content.
        Column(
            modifier = Modifier.fillMaxSize().testTag("chat_area").verticalScroll(scrollState)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Keying by timestamp keeps each message's composition state, such as its open menu
            // and first-frame height, with that message when items are inserted or removed above
            // it.
            chatHistory.forEachIndexed { index, message ->
                key(message.timestamp) {
                    Box(modifier = Modifier.onGloballyPositioned {
                        // Stores the wrapper's y position in the Column and its height. It runs
                        // again on every placement, so the entries keep up with edits and with a
                        // streaming reply that grows.
                        anchors[message.timestamp] = ChatScrollMessageAnchor(it.positionInParent().y, it.size.height)
                    }) {
                        // Summary entries use their own renderer and skip the bubble, the menu and
                        // the confirmation dialog; their delete calls onDeleteMessage with the
                        // index at once.
                        if (message.sender == "summary") {
                            CursorSummaryMessage(message, onEditSummary, onDeleteMessage?.let { delete -> { delete(index) } })
                            return@Box
                        }
                        // isStreaming holds only for the last message, when it is from the AI, a
                        // load is running and the started flag is still false. The AI label keeps
                        // values whose switch is on and that are not blank, joined by a middle
                        // dot: role Helper, a blank provider and model m1 give Helper · m1. Delete
                        // is wrapped so it only opens the confirmation dialog.
                        ChatMessageItem(
                            chatId = chatId,
                            index = index,
                            message = message,
                            isStreaming = isLoading && index == chatHistory.lastIndex && message.sender == "ai" && !hasLastAiMessageStartedStreaming.value,
                            heightMemory = heightMemory,
                            textLayoutSettings = textLayoutSettings,
                            // Role, provider and model of an AI reply, each where its display switch is on.
                            aiMessageLabel = listOf(showRoleName to message.roleName, showModelProvider to message.provider, showModelName to message.modelName)
                                .filter { (show, value) -> show && value.isNotBlank() }.joinToString(" · ") { it.second },
                            userName = globalUserName.takeIf { showUserName },
                            userAvatarUri = globalUserAvatarUri.takeIf { showUserName },
                            isMultiSelectMode = isMultiSelectMode,
                            isSelected = index in selectedMessageIndices,
                            onToggleSelection = onToggleMessageSelection,
                            onSelectMessageToEdit = onSelectMessageToEdit,
                            onDeleteMessage = onDeleteMessage?.let { { i: Int -> pendingDeleteIndex.value = i } },
                            onRollbackToMessage = onRollbackToMessage,
                            onReplyToMessage = onReplyToMessage,
                            onCreateBranch = onCreateBranch,
                            onSpeakMessage = onSpeakMessage,
                            onInsertSummary = onInsertSummary,
                            onCopyMessage = onCopyMessage,
                            onToggleMultiSelectMode = onToggleMultiSelectMode,
                            onModifyMemory = onModifyMemory
                        )
                    }
                }
            }
        }
        // The position chip shows the 0-based currentMessageIndex as a 1-based count, so index 4
        // of 10 messages reads 5/10. Its click does nothing.
        if (showNavigatorChip.value && chatHistory.isNotEmpty()) {
            SuggestionChip(onClick = {}, label = { Text("${currentMessageIndex.value + 1}/${chatHistory.size}") },
                modifier = Modifier.align(Alignment.TopEnd).padding(8.dp).testTag("chat_scroll_navigator"))
        }
        // The jump-to-latest button appears only while following is off. Pressing it turns
        // following on before the scroll starts, so content that keeps growing stays pinned to the
        // end.
        if (!autoScrollToBottom.value) {
            SmallFloatingActionButton(
                onClick = {
                    autoScrollToBottom.value = true
                    scope.launch { scrollToLatestMessages(scrollState, currentHasNewerDisplayHistory, currentOnRequestLatestMessages) }
                },
                modifier = Modifier.align(Alignment.BottomEnd).padding(12.dp)
            ) { Icon(Icons.Default.KeyboardArrowDown, contentDescription = stringResource(R.string.scroll_to_latest)) }
        }
    }
    // The dialog uses the index stored when delete was chosen in a menu. Confirm clears the state
    // and then calls onDeleteMessage; cancel or dismiss only clear it, so nothing is deleted.
    pendingDeleteIndex.value?.let { index ->
        AlertDialog(
            onDismissRequest = { pendingDeleteIndex.value = null },
            title = confirmDeleteLabel,
            text = deleteMessageConfirmMessage,
            confirmButton = {
                TextButton(onClick = { pendingDeleteIndex.value = null; onDeleteMessage?.invoke(index) }, content = confirmDeleteActionLabel)
            },
            dismissButton = { TextButton(onClick = { pendingDeleteIndex.value = null }, content = cancelLabel) }
        )
    }
}

/**
 * Draws one message bubble with its optional checkbox, first-frame height hold, content,
 * long-press menu and plugin result dialog; the opt-in is for combinedClickable, which the
 * foundation library marks experimental.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ChatMessageItem(
    chatId: String?,
    index: Int,
    message: ChatMessage,
    isStreaming: Boolean,
    heightMemory: ChatMessageHeightMemory,
    textLayoutSettings: AiMarkdownTextLayoutSettings,
    aiMessageLabel: String,
    userName: String?,
    userAvatarUri: String?,
    isMultiSelectMode: Boolean,
    isSelected: Boolean,
    onToggleSelection: (Int) -> Unit,
    onSelectMessageToEdit: ((Int, ChatMessage, String) -> Unit)?,
    onDeleteMessage: ((Int) -> Unit)?,
    onRollbackToMessage: ((Int) -> Unit)?,
    onReplyToMessage: ((ChatMessage) -> Unit)?,
    onCreateBranch: ((Long) -> Unit)?,
    onSpeakMessage: ((String) -> Unit)?,
    onInsertSummary: ((Int, ChatMessage) -> Unit)?,
    onCopyMessage: ((ChatMessage) -> Unit)?,
    onToggleMultiSelectMode: ((Int) -> Unit)?,
    onModifyMemory: ((ChatMessage) -> Unit)?
) {
    val context = LocalContext.current
    // Menu open flag; the action objects attached to the menu items receive it as well.
    val showContextMenu = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Holds a plugin result to show and is passed to runPluginMenuItem as a MutableState; when
    // non-null, the AlertDialog at the end shows its title and result.
    val toolPkgDialogRequest = remember { mutableStateOf<ChatMessageMenuDialogRequest?>(null) }
    // Read again whenever the sender changes or the menu opens or closes, so each opening uses the
    // current plugin item list for this sender.
    val pluginMenuItems = remember(message.sender, showContextMenu.value) { ChatMessageMenuItemDefinition.forSender(message.sender) }
    val isUser = message.sender == "user"
    // One renderer per item, kept across recompositions and used for the XML blocks inside
    // markdown.
    val xmlRenderer = remember { CustomXmlRenderer() }
    // User bubbles align to the end; every other sender aligns to the start.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = if (isUser) Alignment.CenterEnd else Alignment.CenterStart) {
        androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
            // In multi-select mode, both the checkbox and a tap on the bubble call
            // onToggleSelection with this index.
            if (isMultiSelectMode) Checkbox(checked = isSelected, onCheckedChange = { onToggleSelection(index) })
            // An AI reply measured before keeps that height on its first frame (until it is measured again).
            val firstFrameHeight = remember(message.timestamp) { mutableStateOf(heightMemory.measuredHeight(message.timestamp)) }
            // The statement after the if always runs: any size change clears the first-frame hold,
            // user bubbles included, while only AI widths and heights are stored. Until then,
            // heightIn uses the remembered pixel height in dp as a minimum, so an AI reply that
            // was measured before keeps its height while it lays out again. Outside multi-select,
            // a tap does nothing and a long press opens the menu.
            Column(
                modifier = Modifier
                    .onSizeChanged { if (!isUser) heightMemory.remember(message.timestamp, it.width, it.height); firstFrameHeight.value = null }
                    .then(firstFrameHeight.value?.let { Modifier.heightIn(min = with(LocalDensity.current) { it.toDp() }) } ?: Modifier)
                    .widthIn(max = 320.dp)
                    .background(
                        if (isUser) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
                        RoundedCornerShape(12.dp)
                    )
                    .combinedClickable(
                        onClick = { if (isMultiSelectMode) onToggleSelection(index) },
                        onLongClick = { if (isMultiSelectMode) onToggleSelection(index) else showContextMenu.value = true }
                    )
                    .padding(horizontal = 12.dp, vertical = 8.dp)
            ) {
                // The label comes from display switches in ChatArea; an empty string means none
                // apply.
                if (!isUser && aiMessageLabel.isNotEmpty()) {
                    Text(aiMessageLabel, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f))
                }
                // While streaming, only the spinner is drawn in place of the content.
                if (isStreaming) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                } else if (!isUser) {
                    val textColor = MaterialTheme.colorScheme.onSurfaceVariant
                    // AI content is trimmed first, and XML segments with their stream go to this
                    // item's renderer in the same text colour as the markdown.
                    StreamMarkdownRenderer(
                        content = message.content.trim(),
                        textColor = textColor,
                        textLayoutSettings = textLayoutSettings,
                        xmlRenderer = { xml, xmlStream -> xmlRenderer.RenderXmlContent(xml, textColor = textColor, xmlStream = xmlStream) }
                    )
                } else {
                    // The header row appears only when the name or the avatar is non-blank, and
                    // each part is drawn only when its own value is. Both values are null when
                    // show user name is off.
                    if (!userName.isNullOrBlank() || !userAvatarUri.isNullOrBlank()) {
                        androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
                            if (!userAvatarUri.isNullOrBlank()) AsyncImage(userAvatarUri, null, Modifier.size(20.dp).clip(CircleShape))
                            if (!userName.isNullOrBlank()) Text(userName, Modifier.padding(start = 4.dp), style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onPrimaryContainer)
                        }
                    }
                    // User text is shown as typed, without trimming.
                    Text(
                        text = if (isUser) message.content else message.content.trim(),
                        style = MaterialTheme.typography.bodyMedium,
                        color = if (isUser) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            // Copy, plain-text copy and plugin entries always appear. Read, edit, reply, summary,
            // memory, branch, multi-select and delete appear only when their handler is non-null;
            // rollback also needs a user message.
            DropdownMenu(expanded = showContextMenu.value, onDismissRequest = { showContextMenu.value = false }) {
                DropdownMenuItem(text = copyMessageLabel, leadingIcon = copyMessageIcon,
                    onClick = ChatAreaCopyMessageAction(context, message, onCopyMessage, showContextMenu))
                // Closes the menu, then in a coroutine converts the markdown to plain text, puts
                // it on the clipboard under the message label and shows a toast.
                DropdownMenuItem(text = plainTextLabel, leadingIcon = copyMessageIcon, onClick = {
                    showContextMenu.value = false
                    scope.launch {
                        val text = copyMarkdownToPlainText(MessageCopyContent(message.content), context)
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.chat_clipboard_label_message), text))
                        Toast.makeText(context, context.getString(R.string.message_copied), Toast.LENGTH_SHORT).show()
                    }
                })
                // Each plugin entry closes the menu, then runs in this item's scope with the chat
                // id, the message and the dialog state holder.
                pluginMenuItems.forEach { item ->
                    DropdownMenuItem(text = { Text(item.title, fontSize = 13.sp) }, onClick = {
                        showContextMenu.value = false
                        scope.launch { runPluginMenuItem(item, ChatMessageMenuItemParams(chatId, message), true, context, toolPkgDialogRequest) }
                    })
                }
                if (onSpeakMessage != null) DropdownMenuItem(text = readMessageLabel, leadingIcon = readMessageIcon,
                    onClick = ChatAreaSpeakMessageAction(onSpeakMessage, message, showContextMenu))
                // The edit action depends on the sender: user messages get
                // ChatAreaEditUserMessageAction, and every other sender gets
                // ChatAreaEditAiMessageAction.
                if (onSelectMessageToEdit != null) DropdownMenuItem(text = editAndResendLabel, leadingIcon = editAndResendIcon,
                    onClick = if (message.sender == "user") ChatAreaEditUserMessageAction(onSelectMessageToEdit, index, message, showContextMenu)
                    else ChatAreaEditAiMessageAction(onSelectMessageToEdit, index, message, showContextMenu))
                if (onRollbackToMessage != null && message.sender == "user") DropdownMenuItem(text = rollbackLabel, leadingIcon = rollbackIcon,
                    onClick = ChatAreaRollbackMessageAction(onRollbackToMessage, index, showContextMenu))
                if (onReplyToMessage != null) DropdownMenuItem(text = replyLabel, leadingIcon = replyIcon,
                    onClick = ChatAreaReplyMessageAction(onReplyToMessage, message, showContextMenu))
                if (onInsertSummary != null) DropdownMenuItem(text = insertSummaryLabel, leadingIcon = insertSummaryIcon,
                    onClick = ChatAreaInsertSummaryAction(onInsertSummary, index, message, showContextMenu))
                // Closes the menu before calling onModifyMemory with the message.
                if (onModifyMemory != null) DropdownMenuItem(text = { ChatAreaModifyMemoryText() }, leadingIcon = { ChatAreaModifyMemoryIcon() },
                    onClick = { showContextMenu.value = false; onModifyMemory(message) })
                if (onCreateBranch != null) DropdownMenuItem(text = createBranchLabel, leadingIcon = createBranchIcon,
                    onClick = ChatAreaCreateBranchAction(onCreateBranch, message, showContextMenu))
                if (onToggleMultiSelectMode != null) DropdownMenuItem(text = multiSelectLabel, leadingIcon = multiSelectIcon,
                    onClick = ChatAreaToggleMultiSelectAction(onToggleMultiSelectMode, index, showContextMenu))
                // This onDeleteMessage is the wrapper from ChatArea, which only stores the index
                // that opens the confirmation dialog.
                if (onDeleteMessage != null) DropdownMenuItem(text = deleteLabel, leadingIcon = deleteIcon,
                    onClick = ChatAreaDeleteMessageAction(onDeleteMessage, index, showContextMenu))
            }
            // Shows the plugin result as text, with an empty body when the result is null; close
            // and dismiss both clear the request.
            toolPkgDialogRequest.value?.let { request ->
                AlertDialog(
                    onDismissRequest = { toolPkgDialogRequest.value = null },
                    title = { Text(request.title) },
                    text = { Text(request.result?.toString().orEmpty()) },
                    confirmButton = { TextButton(onClick = { toolPkgDialogRequest.value = null }) { Text(stringResource(R.string.close)) } }
                )
            }
        }
    }
}
