/*
 * Turns a flat list of chats into drawer rows (optional character-card headers, group headers and
 * chat rows), shows them in a reorderable, swipeable list, and maps any change back into chat
 * updates through the callbacks. A drag or a move up / down rebuilds the chats from the row order
 * with chatsInRowOrder, so a chat's group and display order both come from where its row sits.
 * Collapsed cards and groups, the display mode and the auto-switch flag are held by rememberLocal
 * under fixed keys. Each dialog is driven by its own state holder and shows while that holder is
 * non-null or true.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.BasicText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatHistoryDisplayMode
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.data.repository.searchChatIdsByContent
import com.ai.assistance.operit.ui.common.rememberLocal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

/** Rows of the history drawer. */
sealed class HistoryListItem {
    /** A character card's chats (only when some chat is bound to a card). */
    data class CharacterHeader(val key: String, val name: String) : HistoryListItem()
    /**
     * key has the form "card:<card>/group:<group>"; characterCardName is null in folder mode and
     * for chats bound to no card.
     */
    data class Header(val key: String, val name: String, val characterCardName: String?) : HistoryListItem()
    data class Item(val history: ChatHistory) : HistoryListItem()
}

/** The group a long press picked for group actions. */
data class GroupTarget(val name: String, val characterCardName: String?)

private typealias H = `ComposableSingletons$ChatHistorySelectorKt`

/**
 * Rows for [chats]: per character card (when any chat has one) a card header, then per group a
 * header and, unless collapsed, its chats. Chats without group go under [ungroupedText], last.
 */
fun buildHistoryListItems(
    chats: List<ChatHistory>,
    ungroupedText: String,
    collapsedGroups: Set<String>,
    collapsedCharacters: Set<String>,
    displayMode: ChatHistoryDisplayMode = ChatHistoryDisplayMode.BY_CHARACTER_CARD
): List<HistoryListItem> {
    // In BY_FOLDER mode every chat sits under one null card key, so no card headers appear and a
    // group gathers chats of all cards.
    val byCard = if (displayMode == ChatHistoryDisplayMode.BY_FOLDER) mapOf(null to chats) else chats.groupBy { it.characterCardName }
    // False when no chat has a card (always in folder mode); then only group headers and chats are
    // emitted.
    val showCards = byCard.keys.any { it != null }
    // sortedBy is stable and false sorts before true, so cards keep first-seen order and the null
    // card comes last, e.g. cards A, null, B give A, B, null.
    return byCard.entries.sortedBy { it.key == null }.flatMap { (card, cardChats) ->
        val cardKey = "card:${card.orEmpty()}"
        val cardHeader = if (showCards) listOf(HistoryListItem.CharacterHeader(cardKey, card ?: ungroupedText)) else emptyList()
        // A collapsed card shows only its own header, hiding its group headers as well.
        if (showCards && cardKey in collapsedCharacters) return@flatMap cardHeader
        // Groups use the same stable sort, so chats without a group come last within each card.
        cardHeader + cardChats.groupBy { it.group }.entries.sortedBy { it.key == null }.flatMap { (group, groupChats) ->
            val key = "$cardKey/group:${group.orEmpty()}"
            // A collapsed group keeps its header and drops only its chat rows.
            listOf(HistoryListItem.Header(key, group ?: ungroupedText, card)) +
                if (key in collapsedGroups) emptyList() else groupChats.map { HistoryListItem.Item(it) }
        }
    }
}

/**
 * Each chat's group and display order after a drag: a chat belongs to the group of the header
 * above it, and display order follows the rows.
 */
fun chatsInRowOrder(items: List<HistoryListItem>, ungroupedText: String): List<ChatHistory> {
    // The group of the nearest Header above; chat rows before any Header get null.
    var group: String? = null
    // Counts across all chat rows of every group and card, so rows Header, a, b, Header, c give
    // a=0, b=1, c=2.
    var order = 0L
    // Only rows present are returned, so chats hidden by a collapse or the search are left out; a
    // header whose name equals ungroupedText sets the group to null, and a CharacterHeader leaves
    // the current group unchanged.
    return items.mapNotNull { item ->
        when (item) {
            is HistoryListItem.Header -> { group = item.name.takeIf { it != ungroupedText }; null }
            is HistoryListItem.CharacterHeader -> null
            is HistoryListItem.Item -> item.history.copy(group = group, displayOrder = order++)
        }
    }
}

/**
 * The chat history drawer: new chat, search, chats by group (tap a header to collapse it, long
 * press it to rename or delete the group), drag handles to reorder, and per chat (long press) edit
 * title, pin, lock, move up / down and delete.
 */
@Composable
fun ChatHistorySelector(
    chatHistories: List<ChatHistory>,
    currentId: String?,
    activeStreamingChatIds: Set<String>,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    onNewChat: () -> Unit,
    onSelectChat: (String) -> Unit,
    onDeleteChat: (String) -> Unit,
    onUpdateChatTitle: (String, String) -> Unit,
    onUpdateChatOrderAndGroup: (List<ChatHistory>) -> Unit,
    onDeleteGroup: (GroupTarget, Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Used here for the content search, pinning, locking and creating a chat in a new group.
    val chatHistoryManager = remember { ChatHistoryManager.getInstance(context) }
    val ungroupedText = stringResource(R.string.ungrouped)
    // Holds Header keys, as built by buildHistoryListItems; a group is collapsed while its key is
    // in the set.
    val collapsedGroups = rememberLocal("chat_history_collapsed_groups", emptySet<String>())
    // Holds CharacterHeader keys ("card:<name>").
    val collapsedCharacters = rememberLocal("chat_history_collapsed_characters", emptySet<String>())
    // Chat whose long-press action dialog is open; null means closed.
    val chatItemActionTarget = remember { mutableStateOf<ChatHistory?>(null) }
    val chatToEdit = remember { mutableStateOf<ChatHistory?>(null) }
    val chatToDelete = remember { mutableStateOf<ChatHistory?>(null) }
    val groupActionTarget = remember { mutableStateOf<GroupTarget?>(null) }
    // The group action dialog shows only while this is true and groupActionTarget is set; closing
    // it clears just this flag.
    val hasLongPressedGroup = remember { mutableStateOf(false) }
    val groupToRename = remember { mutableStateOf<GroupTarget?>(null) }
    val groupToDelete = remember { mutableStateOf<GroupTarget?>(null) }
    val showNewGroupDialog = remember { mutableStateOf(false) }
    val showSettingsMenu = remember { mutableStateOf(false) }
    // Changing it rebuilds the rows through the historyItems key below.
    val displayMode = rememberLocal("chat_history_display_mode", ChatHistoryDisplayMode.BY_CHARACTER_CARD)
    val autoSwitchCharacterCard = rememberLocal("chat_history_auto_switch_character_card", false)
    // A chat bound to a character card makes that card the active one when auto switch is on
    // (outliving the drawer, which the selection closes).
    val selectChat: (String) -> Unit = { id ->
        val card = chatHistories.firstOrNull { it.id == id }?.characterCardName
        if (autoSwitchCharacterCard.value && card != null) scope.launch(kotlinx.coroutines.NonCancellable) {
            // If no card has that name, findCharacterCardByName gives null and the active card is
            // left as it is.
            val manager = com.ai.assistance.operit.data.preferences.CharacterCardManager.getInstance(context)
            manager.findCharacterCardByName(card)?.let { manager.setActiveCharacterCard(it.id) }
        }
        onSelectChat(id)
    }

    // Chats whose messages contain the search text are shown too.
    val contentMatches by produceState(emptySet<String>(), searchQuery) { value = withContext(Dispatchers.IO) { chatHistoryManager.searchChatIdsByContent(searchQuery) } }
    // A chat is shown when the query is blank, its title contains the query ignoring case, or its
    // id came back from the content search.
    val shown = chatHistories.filter { searchQuery.isBlank() || it.title.contains(searchQuery, ignoreCase = true) || it.id in contentMatches }
    // Keyed on its inputs, so a drag's local order holds until the chats, the search results, the
    // collapse sets or the mode change, which rebuilds the rows.
    val historyItems = remember(shown, collapsedGroups.value, collapsedCharacters.value, displayMode.value) {
        mutableStateOf(buildHistoryListItems(shown, ungroupedText, collapsedGroups.value, collapsedCharacters.value, displayMode.value))
    }
    val listState = rememberLazyListState()
    // from and to are row indices that count header rows too, so dropping a chat under another
    // header changes its group: rows [Header Work, a, Header ungrouped, b] with a moved to index 3
    // become [Header Work, Header ungrouped, b, a], making a and b ungrouped with orders 0 and 1.
    val reorderState = rememberReorderableLazyListState(listState) { from, to ->
        val moved = historyItems.value.toMutableList().apply { add(to.index, removeAt(from.index)) }
        historyItems.value = moved
        // Every visible chat is sent on each move, with display orders renumbered from 0.
        onUpdateChatOrderAndGroup(chatsInRowOrder(moved, ungroupedText))
    }

    Column(modifier = modifier.background(MaterialTheme.colorScheme.surface).testTag("chat_history_selector")) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(8.dp)) {
            Button(onClick = onNewChat, modifier = Modifier.weight(1f), content = H.`lambda$-408315380`)
            IconButton(onClick = { showNewGroupDialog.value = true }, content = H.`lambda$-1527452998`)
            androidx.compose.foundation.layout.Box {
                IconButton(onClick = { showSettingsMenu.value = true }, content = H.`lambda$-55989045`)
                androidx.compose.material3.DropdownMenu(expanded = showSettingsMenu.value, onDismissRequest = { showSettingsMenu.value = false }) {
                    val setDisplayMode = HistoryDisplayModeHandler(displayMode)
                    listOf(
                        ChatHistoryDisplayMode.BY_CHARACTER_CARD to R.string.chat_history_display_by_character_card,
                        ChatHistoryDisplayMode.BY_FOLDER to R.string.chat_history_display_by_folder
                    ).forEach { (mode, label) ->
                        androidx.compose.material3.DropdownMenuItem(
                            text = { Text(stringResource(label)) },
                            leadingIcon = { androidx.compose.material3.RadioButton(selected = displayMode.value == mode, onClick = null) },
                            onClick = { setDisplayMode(mode); showSettingsMenu.value = false }
                        )
                    }
                    val setAutoSwitch = AutoSwitchCharacterCardHandler(autoSwitchCharacterCard)
                    val autoSwitchLabel = stringResource(R.string.auto_switch_character_card)
                    androidx.compose.material3.DropdownMenuItem(
                        text = { Text(autoSwitchLabel) },
                        trailingIcon = { androidx.compose.material3.Switch(checked = autoSwitchCharacterCard.value, onCheckedChange = null) },
                        onClick = { setAutoSwitch(!autoSwitchCharacterCard.value) }
                    )
                }
            }
        }
        // The query is owned by the caller; the clear button appears only while it is non-empty
        // and sets it to "".
        OutlinedTextField(
            value = searchQuery,
            onValueChange = onSearchQueryChange,
            label = H.`lambda$1701959085`,
            placeholder = H.`lambda$-784594548`,
            trailingIcon = if (searchQuery.isNotEmpty()) ({ IconButton(onClick = { onSearchQueryChange("") }, content = H.`lambda$-1933932815`) }) else null,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)
        )
        LazyColumn(state = listState, modifier = Modifier.fillMaxWidth()) {
            // Row keys must be unique in the list: chats use their id, headers their built key.
            items(historyItems.value, key = { item -> historyItemKey(item) }) { item ->
                ReorderableItem(reorderState, key = historyItemKey(item), enabled = item is HistoryListItem.Item) {
                    when (item) {
                        is HistoryListItem.CharacterHeader -> HistoryHeaderRow(
                            item.name, item.key in collapsedCharacters.value,
                            Modifier.semantics(properties = CharacterHeaderSemantics(item, item.name))
                                .pointerInput(item) { CharacterHeaderTapGestures(item, collapsedCharacters)(this) }
                        )
                        is HistoryListItem.Header -> HistoryHeaderRow(
                            item.name, item.key in collapsedGroups.value,
                            Modifier.semantics(properties = HeaderSemantics(item, item.name))
                                .pointerInput(item) {
                                    // Receives the state holders that the group action dialog and
                                    // the collapse set read.
                                    HeaderTapGestures(item, ungroupedText, groupActionTarget, hasLongPressedGroup, collapsedGroups)(this)
                                }
                        )
                        is HistoryListItem.Item -> {
                            // Swiping a chat to the start asks to delete it, to the end edits its title.
                            val swipeState = rememberSwipeToDismissBoxState(confirmValueChange = { value ->
                                when (value) {
                                    SwipeToDismissBoxValue.EndToStart -> chatToDelete.value = item.history
                                    SwipeToDismissBoxValue.StartToEnd -> ChatHistoryEditAction(item, chatToEdit)()
                                    SwipeToDismissBoxValue.Settled -> Unit
                                }
                                false
                            })
                            SwipeToDismissBox(swipeState, backgroundContent = {
                                val direction = swipeState.dismissDirection
                                if (direction != SwipeToDismissBoxValue.Settled) {
                                    // The delete direction uses the error colour with its content
                                    // at the end, the edit direction the primary colour with
                                    // content at the start.
                                    val toStart = direction == SwipeToDismissBoxValue.EndToStart
                                    androidx.compose.foundation.layout.Box(
                                        Modifier.fillMaxSize().background(if (toStart) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary),
                                        contentAlignment = if (toStart) Alignment.CenterEnd else Alignment.CenterStart
                                    ) { if (toStart) H.`lambda$-1620449294`() else H.`lambda$-895503471`() }
                                }
                            }) {
                                Row(
                                    modifier = Modifier.fillMaxWidth().background(
                                        if (item.history.id == currentId) MaterialTheme.colorScheme.primaryContainer
                                        else MaterialTheme.colorScheme.surface
                                    ).padding(vertical = 4.dp)
                                ) {
                                    // Gets the full chatHistories list rather than only the shown
                                    // chats.
                                    ChatHistoryItemContent(
                                        item, ungroupedText, selectChat, chatItemActionTarget, this@ReorderableItem,
                                        activeStreamingChatIds, MaterialTheme.colorScheme.onSurface, chatHistories
                                    )()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Row positions matter: 0 edit, 1 pin, 2 lock, 3 move up, 4 move down, 5 delete.
    chatItemActionTarget.value?.let { chat ->
        val rows = listOf<Pair<String, () -> Unit>>(
            stringResource(R.string.edit_title) to { chatToEdit.value = chat },
            stringResource(if (chat.pinned) R.string.unpin_chat else R.string.pin_chat) to {
                // Pinning goes through chatHistoryManager directly, not through a callback
                // parameter.
                scope.launch { PinChatAction(chatHistoryManager, chat, !chat.pinned)(this) }
            },
            stringResource(if (chat.locked) R.string.unlock_chat else R.string.lock_chat) to {
                scope.launch { ChatHistoryLockUpdater(chatHistoryManager, chat, !chat.locked).update() }
            },
            stringResource(R.string.move_up) to { onUpdateChatOrderAndGroup(moveChat(historyItems.value, chat, -1, ungroupedText)) },
            stringResource(R.string.move_down) to { onUpdateChatOrderAndGroup(moveChat(historyItems.value, chat, 1, ungroupedText)) },
            stringResource(R.string.delete) to { chatToDelete.value = chat }
        )
        // Custom content for rows 0, 3, 4 and 5; rows 1 and 2 fall back to MenuRowText.
        val rowContents = mapOf(0 to H.`lambda$-1057388690`, 3 to H.`lambda$-1023375195`, 4 to H.`lambda$-1272291290`, 5 to H.`lambda$-2019039575`)
        AlertDialog(
            onDismissRequest = { chatItemActionTarget.value = null },
            title = { Text(chat.title) },
            text = {
                Column {
                    rows.forEachIndexed { index, (label, action) ->
                        val rowModifier = Modifier.fillMaxWidth().semantics { contentDescription = label }
                            .clickable { chatItemActionTarget.value = null; action() }
                        androidx.compose.foundation.layout.Box(rowModifier) {
                            val content = rowContents[index]
                            // Index 1 draws the pin icon lit by chat.pinned; index 2 the lock icon
                            // lit by chat.locked.
                            if (content != null) content() else MenuRowText(label, if (index == 1) chat.pinned else chat.locked, index == 1)
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { chatItemActionTarget.value = null }, content = H.`lambda$1220942480`) }
        )
    }
    // A blank name closes the dialog without creating anything.
    if (showNewGroupDialog.value) {
        // A group holds chats: a new group starts with a new chat in it, which is opened.
        TextInputDialog("", H.`lambda$-856141874`, H.`lambda$-1379909677`, H.`lambda$53068386`, H.`lambda$-1060176909`, { showNewGroupDialog.value = false }) { name ->
            if (name.isNotBlank()) scope.launch { onSelectChat(chatHistoryManager.createNewChat(context.getString(R.string.new_chat), group = name).id) }
        }
    }
    // The new title comes trimmed from TextInputDialog and is passed on even if it is empty.
    chatToEdit.value?.let { chat -> TextInputDialog(chat.title, H.`lambda$274121292`, H.`lambda$-2124695909`, H.`lambda$1183331552`, H.`lambda$70086257`, { chatToEdit.value = null }) { onUpdateChatTitle(chat.id, it) } }
    // The confirm action both clears the pending chat and calls onDeleteChat with the id it is
    // given.
    chatToDelete.value?.let { chat ->
        AlertDialog(
            onDismissRequest = { chatToDelete.value = null },
            text = H.`lambda$2138213457`,
            confirmButton = { TextButton(onClick = ChatHistoryDeleteAction({ chatToDelete.value = null; onDeleteChat(it) }, HistoryListItem.Item(chat)), content = H.`lambda$1189866616`) },
            dismissButton = { TextButton(onClick = { chatToDelete.value = null }, content = H.`lambda$417332662`) }
        )
    }
    // The target stays set after closing; only the flag decides whether the dialog shows.
    if (hasLongPressedGroup.value) groupActionTarget.value?.let { group ->
        val close = { hasLongPressedGroup.value = false }
        AlertDialog(
            onDismissRequest = close,
            title = { Text(group.name) },
            text = {
                Column {
                    val renameLabel = stringResource(R.string.rename_group)
                    val deleteLabel = stringResource(R.string.delete_group)
                    // Closes this dialog before the rename dialog opens from groupToRename.
                    androidx.compose.foundation.layout.Box(Modifier.semantics { contentDescription = renameLabel }.clickable { close(); groupToRename.value = group }) { H.`lambda$524963375`() }
                    androidx.compose.foundation.layout.Box(Modifier.semantics { contentDescription = deleteLabel }.clickable { close(); groupToDelete.value = group }) { H.`lambda$558976870`() }
                }
            },
            confirmButton = { TextButton(onClick = close, content = H.`lambda$1220942480`) }
        )
    }
    // Renames by rewriting every chat in the group (in card mode only those of the same card); a
    // blank name moves them out of any group, and display orders are kept.
    groupToRename.value?.let { group ->
        TextInputDialog(group.name, H.`lambda$1404384458`, H.`lambda$880616655`, H.`lambda$-1981372578`, H.`lambda$-1491672751`, { groupToRename.value = null }) { newName ->
            onUpdateChatOrderAndGroup(chatHistories.filter { it.group == group.name && (displayMode.value == ChatHistoryDisplayMode.BY_FOLDER || it.characterCardName == group.characterCardName) }.map { it.copy(group = newName.ifBlank { null }) })
        }
    }
    groupToDelete.value?.let { group ->
        // A folder header stands for the group's chats of every card.
        val targets = if (displayMode.value == ChatHistoryDisplayMode.BY_FOLDER) chatHistories.filter { it.group == group.name }.map { GroupTarget(group.name, it.characterCardName) }.distinct() else listOf(group)
        AlertDialog(
            onDismissRequest = { groupToDelete.value = null },
            title = { Text(group.name) },
            text = {
                Column {
                    // Both buttons call onDeleteGroup for every target and differ only in the
                    // Boolean they pass.
                    TextButton(onClick = { groupToDelete.value = null; targets.forEach { onDeleteGroup(it, true) } }, content = H.`lambda$1673031379`)
                    TextButton(onClick = { groupToDelete.value = null; targets.forEach { onDeleteGroup(it, false) } }, content = H.`lambda$-1528352886`)
                }
            },
            confirmButton = { TextButton(onClick = { groupToDelete.value = null }, content = H.`lambda$-1777268981`) }
        )
    }
}

/**
 * Header keys start with "card:"; chat rows use the bare chat id.
 */
private fun historyItemKey(item: HistoryListItem): String = when (item) {
    is HistoryListItem.CharacterHeader -> item.key
    is HistoryListItem.Header -> item.key
    is HistoryListItem.Item -> item.history.id
}

/** The chats in row order with [chat] swapped with its neighbour ([step] -1 up, 1 down) in its group. */
private fun moveChat(items: List<HistoryListItem>, chat: ChatHistory, step: Int, ungroupedText: String): List<ChatHistory> {
    // Works on the rows as they are shown, so a chat hidden by a collapse or the search is not
    // found.
    val chats = chatsInRowOrder(items, ungroupedText).toMutableList()
    val index = chats.indexOfFirst { it.id == chat.id }
    val other = index + step
    // Returns empty when the chat is missing, already at the top or bottom, or its neighbour row
    // lies in another group.
    if (index < 0 || other !in chats.indices || chats[other].group != chats[index].group) return emptyList()
    java.util.Collections.swap(chats, index, other)
    // Renumbers every chat after the swap: [a0, b1, c2] in one group with b moved up gives [b0,
    // a1, c2].
    return chats.mapIndexed { order, c -> c.copy(displayOrder = order.toLong()) }
}

/**
 * Collapsed headers show ExpandMore, expanded ones ExpandLess.
 */
@Composable
private fun HistoryHeaderRow(name: String, collapsed: Boolean, modifier: Modifier) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
        Icon(if (collapsed) Icons.Default.ExpandMore else Icons.Default.ExpandLess, contentDescription = null, modifier = Modifier.size(18.dp))
        Text(name, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(start = 6.dp))
    }
}

/**
 * pin chooses the pin icon over the lock icon; on tints it with the primary colour.
 */
@Composable
private fun MenuRowText(label: String, on: Boolean, pin: Boolean) {
    Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(if (pin) Icons.Default.PushPin else Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(24.dp),
            tint = if (on) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant)
        BasicText(label, modifier = Modifier.padding(start = 16.dp))
    }
}

/**
 * Confirming closes the dialog first, then passes the trimmed text; dismissing passes nothing.
 */
@Composable
private fun TextInputDialog(
    initial: String,
    title: @Composable () -> Unit,
    label: @Composable () -> Unit,
    confirmContent: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
    dismissContent: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // Remembered without a key, so initial is read only when the dialog first appears.
    val text: MutableState<String> = remember { mutableStateOf(initial) }
    // Uses a width other than the platform default dialog width.
    AlertDialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
        title = title,
        text = { OutlinedTextField(value = text.value, onValueChange = { text.value = it }, label = label, singleLine = true, modifier = Modifier.testTag("history_text_input")) },
        confirmButton = { TextButton(onClick = { onDismiss(); onConfirm(text.value.trim()) }, content = confirmContent) },
        dismissButton = { TextButton(onClick = onDismiss, content = dismissContent) }
    )
}
