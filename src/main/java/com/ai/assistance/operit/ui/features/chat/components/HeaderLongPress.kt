/*
 * Long-press handler for a group header. It records the group as the target for group actions and
 * sets the long-press flag in the shared state, except for the ungrouped section.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.ui.geometry.Offset

class HeaderLongPress(
    private val item: HistoryListItem,
    private val ungroupedText: String,
    private val groupActionTargetDelegate: androidx.compose.runtime.MutableState<GroupTarget?>,
    private val hasLongPressedGroupDelegate: androidx.compose.runtime.MutableState<Boolean>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // The ungrouped section offers no group actions
        if ((item as HistoryListItem.Header).name != ungroupedText) {
            groupActionTargetDelegate.value =
                GroupTarget(item.name, item.characterCardName)
            hasLongPressedGroupDelegate.value = true
        }
    }
}
