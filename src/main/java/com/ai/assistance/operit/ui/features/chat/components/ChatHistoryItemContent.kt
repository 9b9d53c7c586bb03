/*
 * Draws one chat history entry as a row: a drag handle, the title, an optional parent-chat line,
 * and trailing status icons. Callers build the class with the entry and its callbacks, then call
 * the instance like a function inside composition through the invoke operator. A tap passes the
 * chat id to onSelectChat, and a long press writes the chat into chatItemActionTarget, which is
 * state shared with whoever reads that target. For accessibility, the row exposes one merged
 * description of title and group, and the drag handle gets its own label.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.ChatHistory
import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * The constructor only stores values. Nothing is computed until invoke runs during composition, so
 * each composition reads the current arguments.
 */
internal class ChatHistoryItemContent(
    private val item: HistoryListItem,
    private val ungroupedText: String,
    private val onSelectChat: (String) -> Unit,
    private val chatItemActionTarget: MutableState<ChatHistory?>,
    private val reorderableItemScope: ReorderableCollectionItemScope,
    private val activeStreamingChatIds: Set<String>,
    private val contentColor: Color,
    private val chatHistories: List<ChatHistory>
) {
    /**
     * Must be called from a composable context, because it emits layout and uses remember and
     * stringResource.
     */
    @Composable
    operator fun invoke() {
        // The lambdas and remember blocks below capture these local copies rather than reading the
        // properties directly.
        val localItem = item
        val localUngroupedText = ungroupedText
        val localOnSelectChat = onSelectChat
        val localChatItemActionTarget = chatItemActionTarget
        val localReorderableItemScope = reorderableItemScope
        val localActiveStreamingChatIds = activeStreamingChatIds
        val localChatHistories = chatHistories
        val localContentColor = contentColor

        Box(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            // The cast is unchecked. Only HistoryListItem.Item may reach this class, because any
            // other subtype throws ClassCastException here.
            val itemModel = localItem as HistoryListItem.Item
            // Only the first 20 characters go into the spoken description, while the visible Text
            // shows the full title. For example, a 30-character title is read as its first 20
            // characters.
            val titleText = itemModel.history.title.take(20)
            // A chat with no group is announced under ungroupedText, so the description always has
            // two parts, such as "Trip plans, Work".
            val groupName = itemModel.history.group ?: localUngroupedText

            // Keying remember on titleText and groupName reuses one lambda instance across
            // recompositions until either value changes.
            val chatItemTitleSemantics: SemanticsPropertyReceiver.() -> Unit = remember(titleText, groupName) {
                { contentDescription = "$titleText, $groupName" }
            }
            // The handler is rebuilt only when the item or the select callback changes, so
            // recompositions with the same inputs keep the same gesture handler.
            val itemPointerHandler = remember(localItem, localOnSelectChat) {
                PointerInputEventHandler {
                    // A tap and a long press are mutually exclusive here: a long press sets the
                    // action target instead of opening the chat.
                    detectTapGestures(
                        onTap = { localOnSelectChat(itemModel.history.id) },
                        onLongPress = { localChatItemActionTarget.value = itemModel.history }
                    )
                }
            }

            // The semantics go on the whole row with mergeDescendants = false, and the child
            // Column is hidden, so screen readers hear the title and group description rather than
            // the raw texts.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp)
                    .semantics(mergeDescendants = false, properties = chatItemTitleSemantics)
                    .pointerInput(Unit, itemPointerHandler)
            ) {
                // Unlike the row description, the drag label uses the untruncated title.
                val dragHandleContentDescription = stringResource(R.string.drag_item, itemModel.history.title)
                // draggableHandle comes from the reorderable item scope, so dragging this icon
                // moves the whole list item.
                val dragHandleModifier = with(localReorderableItemScope) { Modifier.draggableHandle() }
                val dragHandleSemantics: SemanticsPropertyReceiver.() -> Unit = remember(dragHandleContentDescription) {
                    { contentDescription = dragHandleContentDescription }
                }
                // onClick is empty because the button serves only as the drag target. Dragging is
                // driven by the modifier, not by clicks.
                IconButton(
                    onClick = {},
                    modifier = dragHandleModifier.semantics(properties = dragHandleSemantics)
                ) {
                    // The icon has no description of its own because the surrounding button
                    // already carries dragHandleSemantics.
                    Icon(
                        imageVector = Icons.Default.DragHandle,
                        contentDescription = null,
                        tint = localContentColor
                    )
                }

                Spacer(modifier = Modifier.width(8.dp))
                // weight(1f) gives the text column all the width left over, so the spinner, pin,
                // and lock icons stay pinned to the row's end.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .semantics { hideFromAccessibility() }
                ) {
                    Text(
                        text = itemModel.history.title,
                        color = localContentColor,
                        style = MaterialTheme.typography.bodyMedium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // A forked chat shows its parent's title under its own title.
                    if (itemModel.history.parentChatId != null) {
                        // This is a linear search over chatHistories on every composition. If no
                        // chat with that id is present, the parent line is simply not drawn.
                        val parent = localChatHistories.find { chat -> chat.id == itemModel.history.parentChatId }
                        if (parent != null) {
                            Spacer(Modifier.height(2.dp))
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.semantics {
                                    hideFromAccessibility()
                                }
                            ) {
                                Icon(
                                    imageVector = Icons.Default.AccountTree,
                                    contentDescription = null,
                                    modifier = Modifier.size(14.dp),
                                    tint = localContentColor.copy(alpha = 0.6f)
                                )
                                Spacer(Modifier.width(4.dp))
                                Text(
                                    text = parent.title,
                                    color = localContentColor.copy(alpha = 0.6f),
                                    style = MaterialTheme.typography.bodySmall,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                        }
                    }
                }

                // 如果该聊天正在生成，显示一个加载指示器
                if (localActiveStreamingChatIds.contains(itemModel.history.id)) {
                    // Trailing indicators appear in a fixed order: streaming spinner, then pin,
                    // then lock. Each one is preceded by its own spacer, so absent indicators
                    // leave no gap.
                    Spacer(modifier = Modifier.width(4.dp))
                    CircularProgressIndicator(
                        modifier = Modifier.size(12.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                        strokeWidth = 1.5.dp
                    )
                }

                // The pin and lock icons are decorative with no description, so their states are
                // not part of the spoken row description.
                if (itemModel.history.pinned) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Icon(
                        imageVector = Icons.Default.PushPin,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = localContentColor.copy(alpha = 0.6f)
                    )
                }
                // The lock icon is independent of pinned, so a chat can show both icons side by
                // side.
                if (itemModel.history.locked) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Icon(
                        imageVector = Icons.Default.Lock,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = localContentColor.copy(alpha = 0.6f)
                    )
                }
            }
        }
    }
}
