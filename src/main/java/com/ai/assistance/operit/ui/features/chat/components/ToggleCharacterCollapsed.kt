/*
 * Tap handler that collapses or expands a character header. It adds the header's key to the shared
 * collapsed set or removes it, and ignores the tap offset.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class ToggleCharacterCollapsed(
    private val item: HistoryListItem,
    private val collapsedCharactersDelegate: MutableState<Set<String>>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // A new set is built and assigned instead of being changed in place, so the state write is
        // observed. For example, {a} with key b becomes {a, b}, and a second tap gives {a} again.
        val cc = if (collapsedCharactersDelegate.value.contains((item as HistoryListItem.CharacterHeader).key))
            collapsedCharactersDelegate.value - item.key
        else
            collapsedCharactersDelegate.value + item.key
        collapsedCharactersDelegate.value = cc
    }
}
