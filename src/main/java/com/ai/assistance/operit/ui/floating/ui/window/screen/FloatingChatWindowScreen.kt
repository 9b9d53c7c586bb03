/*
 * Composes the floating chat window: a title bar, the current chat's messages, an input row, and
 * handles to resize it from the bottom edge or the bottom-right corner. The view model keeps the
 * window size, the hover flags and the stream trigger. Local state keeps the typed text, whether
 * the recent chats panel is open, and whether an edge drag is running. Messages are read from
 * floatContext, and sending and mode changes go back through its callbacks. The recent chats panel
 * is drawn over everything else and fills an avatar map by id while it stays open.
 */
package com.ai.assistance.operit.ui.floating.ui.window.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.data.model.PromptFunctionType
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.ui.floating.FloatContext
import com.ai.assistance.operit.ui.floating.FloatingMode
import com.ai.assistance.operit.ui.floating.ui.window.viewmodel.FloatingChatWindowModeViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The floating chat window: title bar (recent chats, minimize to the ball, fullscreen, close),
 * the messages of the current chat, the input, and a bottom edge and corner to resize it.
 */
@Composable
fun FloatingChatWindowScreen(floatContext: FloatContext) {
    // The view model comes from the nearest ViewModelStoreOwner, so the window size and hover
    // flags outlive recompositions of this composable.
    val viewModel: FloatingChatWindowModeViewModel = viewModel { FloatingChatWindowModeViewModel() }
    val context = LocalContext.current
    val density = LocalDensity.current
    val core = floatContext.chatCore
    // When there is no chat core, a remembered empty flow stands in, so collectAsState keeps
    // collecting the same flow and the title lookup finds nothing.
    val histories by (core?.chatHistories ?: remember { MutableStateFlow(emptyList<ChatHistory>()) }).collectAsState()
    // Without a chat core the current id stays null, so no history matches and the title bar text
    // is empty.
    val currentChatId by (core?.currentChatId ?: remember { MutableStateFlow<String?>(null) }).collectAsState()
    // Messages are read straight from floatContext, so the list and the scroll effects below see
    // every change made there.
    val messages = floatContext.messages
    // Typed text is local to this composable and is cleared only by a successful send.
    var input by remember { mutableStateOf("") }
    var showRecentChats by remember { mutableStateOf(false) }
    var isResizing by remember { mutableStateOf(false) }
    val bottomHover = remember { mutableStateOf(false) }
    val cornerHover = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val listState = rememberLazyListState()

    // Runs once, on the first composition only, so the input is focused when the window opens but
    // not again on recomposition.
    LaunchedEffect(Unit) { requestInputFocusAfterDelay(focusRequester) }
    // Each change of the last message (a streamed piece of the reply) moves the list along.
    LaunchedEffect(messages.size, messages.lastOrNull()?.content?.length) { viewModel.incrementStreamUpdateTrigger() }
    // Restarts each time the trigger is bumped and jumps, without animation, to the last item;
    // with 5 messages it scrolls to index 4. An empty list is skipped because its last index would
    // be -1.
    LaunchedEffect(viewModel.streamUpdateTrigger) {
        if (messages.isNotEmpty()) listState.scrollToItem(messages.size - 1)
    }

    // The trimmed text is what gets sent, so "  hi " goes out as "hi". Text that trims to nothing
    // is ignored and left in the field. The field is cleared even when onSendMessage is null.
    val send = {
        val text = input.trim()
        if (text.isNotEmpty()) {
            // Messages from this window always go out as a CHAT prompt.
            floatContext.onSendMessage?.invoke(text, PromptFunctionType.CHAT)
            input = ""
        }
    }

    // The size is read from windowState on every recomposition, so each handleResize call resizes
    // the surface; handleResize keeps the width within 200..600 dp and the height within 240..900
    // dp.
    Surface(
        shape = RoundedCornerShape(16.dp),
        shadowElevation = 8.dp,
        color = MaterialTheme.colorScheme.surface,
        modifier = Modifier.size(viewModel.windowState.width, viewModel.windowState.height).testTag("floating_chat_window")
    ) {
        // In a Box, later children draw over earlier ones, so the corner handle and the recent
        // chats panel lie on top of the column.
        Box(Modifier.fillMaxSize()) {
            // Title bar, message list, input row and bottom resize edge, stacked from top to
            // bottom.
            Column(Modifier.fillMaxSize()) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.primaryContainer).padding(horizontal = 4.dp)
                ) {
                    // Toggles the panel, so a second tap closes it without choosing a chat.
                    IconButton(onClick = { showRecentChats = !showRecentChats }, modifier = Modifier.size(36.dp)) {
                        Icon(Icons.Default.History, stringResource(R.string.floating_recent_chats), Modifier.size(18.dp))
                    }
                    // The title is looked up by id among the histories; an unknown id leaves it
                    // empty. The weight lets it take the width the four buttons leave and
                    // ellipsize.
                    Text(
                        histories.firstOrNull { it.id == currentChatId }?.title.orEmpty(),
                        style = MaterialTheme.typography.titleSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f)
                    )
                    // Minimizes to the ball mode. Hover is tracked in a pointer coroutine that
                    // writes the view model's flag, and the background reads that flag back.
                    IconButton(
                        onClick = { floatContext.onModeChange(FloatingMode.BALL) },
                        modifier = Modifier.size(36.dp)
                            .background(if (viewModel.isMinimizeHovered) Color.Black.copy(alpha = 0.08f) else Color.Transparent)
                            .pointerInput(Unit) { awaitPointerEventScope { trackMinimizeHover(viewModel) } }
                    ) {
                        // The icon's label comes from a string resource, so it follows the app
                        // language.
                        Icon(Icons.Default.Remove, stringResource(R.string.floating_shrink_to_ball), Modifier.size(18.dp))
                    }
                    // Switches the floating window to its fullscreen mode.
                    IconButton(onClick = { floatContext.onModeChange(FloatingMode.FULLSCREEN) }, modifier = Modifier.size(36.dp)) {
                        Icon(Icons.Default.Fullscreen, stringResource(R.string.floating_fullscreen), Modifier.size(18.dp))
                    }
                    // onClose is passed as it is; the close hover tints the button with the error
                    // color at 15% alpha.
                    IconButton(
                        onClick = floatContext.onClose,
                        modifier = Modifier.size(36.dp)
                            .background(if (viewModel.isCloseHovered) MaterialTheme.colorScheme.error.copy(alpha = 0.15f) else Color.Transparent)
                            .pointerInput(Unit) { awaitPointerEventScope { trackCloseButtonHover(viewModel) } }
                    ) {
                        // The close icon's label also comes from a string resource.
                        Icon(Icons.Default.Close, stringResource(R.string.floating_close_floating_window), Modifier.size(18.dp))
                    }
                }
                // weight(1f) gives the list whatever height the title bar, input row and resize
                // edge leave.
                LazyColumn(state = listState, modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 8.dp)) {
                    // Items are addressed by index, so the scroll effect's messages.size - 1
                    // always names the newest message.
                    items(messages.size) { index ->
                        val message = messages[index]
                        // Only the sender "user" is aligned right with the primary container
                        // color; every other sender is aligned left on surfaceVariant.
                        val isUser = message.sender == "user"
                        // The alignment chosen from isUser places the message bubble at the end or
                        // the start of the row.
                        Box(Modifier.fillMaxWidth().padding(vertical = 3.dp), contentAlignment = if (isUser) Alignment.CenterEnd else Alignment.CenterStart) {
                            // The bubble's background is drawn before its padding, so the color
                            // also fills the padded area around the text.
                            Text(
                                message.content,
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier
                                    .background(
                                        if (isUser) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
                                        RoundedCornerShape(10.dp)
                                    )
                                    .padding(horizontal = 10.dp, vertical = 6.dp)
                            )
                        }
                    }
                }
                // The input row keeps its natural height, which grows with the field's lines.
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp)) {
                    // Up to 3 lines are shown; longer text scrolls inside the field.
                    OutlinedTextField(
                        value = input,
                        onValueChange = { input = it },
                        placeholder = { Text(stringResource(R.string.floating_placeholder), style = MaterialTheme.typography.bodySmall) },
                        textStyle = MaterialTheme.typography.bodyMedium,
                        maxLines = 3,
                        modifier = Modifier.weight(1f).focusRequester(focusRequester).testTag("floating_window_input")
                    )
                    // Disabled for blank text, the same case that send ignores after trimming.
                    IconButton(onClick = send, enabled = input.isNotBlank()) {
                        // The send icon's label comes from a string resource.
                        Icon(Icons.AutoMirrored.Filled.Send, stringResource(R.string.floating_send))
                    }
                }
                // Bottom edge: drag to change the height.
                Box(
                    Modifier.fillMaxWidth().height(10.dp)
                        .background(if (bottomHover.value || isResizing) MaterialTheme.colorScheme.primary.copy(alpha = 0.3f) else Color.Transparent)
                        .pointerInput(Unit) { awaitPointerEventScope { trackBottomResizeHover(bottomHover) } }
                        .pointerInput(Unit) {
                            // Drag start and end get the view model and a setter for isResizing,
                            // which keeps the edge highlighted while the drag lasts; each drag
                            // step goes to the update handler together with the density.
                            detectDragGestures(
                                onDragStart = BottomResizeDragStart(viewModel) { isResizing = it },
                                onDragEnd = BottomResizeDragEnd(viewModel) { isResizing = it },
                                onDrag = BottomResizeDragUpdate(density, viewModel)
                            )
                        }
                )
            }
            // Bottom-right corner: drag to scale width and height together.
            Box(
                Modifier.align(Alignment.BottomEnd).size(20.dp)
                    .background(if (cornerHover.value) MaterialTheme.colorScheme.primary.copy(alpha = 0.4f) else Color.Transparent, RoundedCornerShape(topStart = 8.dp))
                    .pointerInput(Unit) { awaitPointerEventScope { trackBottomResizeHover(cornerHover) } }
                    .pointerInput(Unit) {
                        // Each drag delta is turned from pixels into dp and added to both
                        // dimensions before handleResize clamps them. At 300x420 dp with density
                        // 2, a delta of (40, -20) px gives 320x410 dp. The change is consumed so
                        // that no other handler also acts on it.
                        detectDragGestures { change, offset ->
                            change.consume()
                            // Every step is clamped here, so dragging past a limit leaves the size
                            // at that limit.
                            viewModel.handleResize(
                                viewModel.windowState.width + with(density) { offset.x.toDp() },
                                viewModel.windowState.height + with(density) { offset.y.toDp() }
                            )
                        }
                    }
            )
            // The panel is composed only while open, so its remembered avatar map starts empty
            // each time it opens.
            if (showRecentChats) {
                // Choosing a chat builds the switch action from the core and a callback that
                // closes the panel, then invokes it at once.
                RecentChatsPanel(
                    histories = histories,
                    onSelect = { history -> SwitchChatAndDismiss(core, history) { showRecentChats = false }() },
                    context = context
                )
            }
        }
    }
}

/** Recent chats over the window, each with the avatar of its character card's AI when it has one. */
@Composable
private fun RecentChatsPanel(histories: List<ChatHistory>, onSelect: (ChatHistory) -> Unit, context: android.content.Context) {
    // Keyed by history id. An id stored with a null value counts as loaded and is not fetched
    // again while the panel stays open.
    val avatars = remember { mutableStateMapOf<String, String?>() }
    // The most recently updated chats come first, capped at RECENT_CHAT_COUNT.
    val recent = histories.sortedByDescending { it.updatedAt }.take(RECENT_CHAT_COUNT)
    // Restarts when the ids or their order change. Only chats with a character card name and no
    // entry yet are loaded, and a failure for one chat is ignored so the others still load.
    LaunchedEffect(recent.map { it.id }) {
        // The card and preference managers are fetched once for each run of the effect and shared
        // by every load in it.
        val cards = CharacterCardManager.getInstance(context)
        val prefs = UserPreferencesManager.getInstance(context)
        recent.filter { it.characterCardName != null && it.id !in avatars }.forEach { history ->
            runCatching { loadHistoryAvatar(cards, history.characterCardName!!, avatars, history, prefs) }
        }
    }
    // The panel has a fixed height of 220 dp and is padded 40 dp from the top of the window.
    Surface(shape = RoundedCornerShape(12.dp), shadowElevation = 6.dp, modifier = Modifier.padding(top = 40.dp, start = 8.dp, end = 8.dp).fillMaxWidth().height(220.dp)) {
        // The test tag lets UI tests find the recent chats list.
        LazyColumn(Modifier.fillMaxSize().testTag("floating_recent_chats")) {
            // The item key and content type are built from the same recent list that the index
            // reads, so each key matches the history shown at its index.
            items(
                count = recent.size,
                key = RecentChatItemKey({ it.id }, recent),
                contentType = RecentChatItemContentType({ "recent_chat" }, recent)
            ) { index ->
                val history = recent[index]
                // A tap anywhere in the row selects that history.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth().clickable { onSelect(history) }.padding(horizontal = 12.dp, vertical = 8.dp)
                ) {
                    // Null both while the avatar is still loading and when none was found.
                    val avatar = avatars[history.id]
                    // The dot's color is tertiary once a non-null avatar is known for the chat,
                    // and secondaryContainer otherwise.
                    Box(
                        Modifier.size(20.dp).background(
                            if (avatar != null) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.secondaryContainer,
                            RoundedCornerShape(10.dp)
                        )
                    )
                    // Long titles are cut to one line with an ellipsis.
                    Text(history.title, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(start = 8.dp))
                }
            }
        }
    }
}

/**
 * At most this many chats are listed, after sorting by update time.
 */
private const val RECENT_CHAT_COUNT = 10
