/*
 * Pointer input handler for a group header that sends each gesture to another class. A long press
 * goes to HeaderLongPress, which selects the group for actions unless it is the ungrouped section.
 * A tap goes to ToggleGroupCollapsed, which flips the group's key in the collapsed set. This class
 * passes the state holders along and changes nothing itself.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

class HeaderTapGestures(
    private val item: HistoryListItem,
    private val ungroupedText: String,
    private val groupActionTargetDelegate: MutableState<GroupTarget?>,
    private val hasLongPressedGroupDelegate: MutableState<Boolean>,
    private val collapsedGroupsDelegate: MutableState<Set<String>>
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        // Each invoke builds new handler objects. They read the MutableState values when a gesture
        // fires, not when the handlers are built.
        scope.detectTapGestures(
            onLongPress = HeaderLongPress(
                item,
                ungroupedText,
                groupActionTargetDelegate,
                hasLongPressedGroupDelegate
            ),
            onTap = ToggleGroupCollapsed(item, collapsedGroupsDelegate)
        )
    }
}
