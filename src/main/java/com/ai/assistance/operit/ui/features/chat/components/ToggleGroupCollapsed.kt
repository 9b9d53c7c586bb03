/*
 * Tap handler that collapses or expands a group header. It adds the header's key to the shared
 * collapsed set or removes it, and ignores the tap offset.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class ToggleGroupCollapsed(
    private val item: HistoryListItem,
    private val collapsedGroupsDelegate: MutableState<Set<String>>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // The cast throws if item is not a Header. After the cast, item.key comes from the Header.
        // The updated set is assigned whole so the state change is observed.
        val cc = if (collapsedGroupsDelegate.value.contains((item as HistoryListItem.Header).key))
            collapsedGroupsDelegate.value - item.key
        else
            collapsedGroupsDelegate.value + item.key
        collapsedGroupsDelegate.value = cc
    }
}
