/*
 * Builds the per-index row body for a lazy list of chat histories. Each row is a
 * ChatHistoryExportOption, checked when its id is in selectedChatIds. Its checkbox callback adds
 * or removes that history's id and passes the new set to onSelectionChanged.
 */
package com.ai.assistance.operit.ui.features.settings.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ai.assistance.operit.data.model.ChatHistory

fun chatHistoryExportItemContent(
    items: List<ChatHistory>,
    selectedChatIds: Set<String>,
    onSelectionChanged: (Set<String>) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val history = items[index]
    val selected = selectedChatIds.contains(history.id)
    val onCheckedChange =
        remember(onSelectionChanged, selectedChatIds, history) {
            // Keyed on the callback, the current selection and the history, so each new selection
            // set gives a fresh callback built from that set.
            ChatHistorySelectionChanged(
                onSelectionChanged = onSelectionChanged,
                selectedChatIds = selectedChatIds,
                history = history,
            )
        }
    ChatHistoryExportOption(
        history = history,
        selected = selected,
        onCheckedChange = onCheckedChange,
    )
}
