/*
 * Renders one row of the chat message locator for the entry at index by handing its data to
 * ChatMessageLocatorRow. The favorite flag is read from favoriteOverrides, keyed by the preview
 * timestamp, and falls back to the preview's own isFavorite, so a toggle shows at once while
 * onToggleFavoriteMessage, if given, reports it.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.ChatMessageLocatorItemContent(
    index: Int,
    items: List<ChatMessageLocatorEntry>,
    currentMessageIndex: Int,
    maxMessageLength: Int,
    favoriteOverrides: MutableState<Map<Long, Boolean>>,
    onToggleFavoriteMessage: ((Long, Boolean) -> Unit)?,
    onJumpToMessage: (Long) -> Unit,
    searchQuery: MutableState<String>
) {
    val entry = items[index]
    // isCurrent compares the entry's own index, not its list position, with currentMessageIndex.
    ChatMessageLocatorRow(
        displayIndex = entry.index,
        preview = entry.preview,
        isFavorite = favoriteOverrides.value[entry.preview.timestamp] ?: entry.preview.isFavorite,
        isCurrent = entry.index == currentMessageIndex,
        maxMessageLength = maxMessageLength,
        searchQuery = searchQuery.value,
        onToggleFavorite = {
            val current = favoriteOverrides.value[entry.preview.timestamp] ?: entry.preview.isFavorite
            val newValue = !current
            favoriteOverrides.value = favoriteOverrides.value.toMutableMap().apply {
                // Assigning a new copied map gives the state a new value, e.g. toggling an
                // unfavorited preview with no override stores true.
                this[entry.preview.timestamp] = newValue
            }
            onToggleFavoriteMessage?.invoke(entry.preview.timestamp, newValue)
        },
        onJumpTo = { onJumpToMessage(entry.preview.timestamp) }
    )
}
