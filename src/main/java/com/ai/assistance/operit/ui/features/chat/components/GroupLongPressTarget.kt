/*
 * Records which group a long press landed on, so group actions can target it. The target is a name
 * and character-card pair, paired with a flag that a long press happened.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * item must be a HistoryListItem.Header, or invoke throws.
 */
class GroupLongPressTarget(private val item: HistoryListItem, private val ungroupedText: String, private val groupActionTarget: MutableState<GroupTarget?>, private val hasLongPressedGroup: MutableState<Boolean>) : (Offset) -> Unit {
    /**
     * A header whose name equals ungroupedText leaves both states untouched.
     */
    override fun invoke(offset: Offset) {
                            // Handle long press, but only for actual groups
                            if ((item as HistoryListItem.Header)
                                    .name != ungroupedText
                            ) {
                                // The group is identified by its header name plus
                                // characterCardName, so equal names under different cards stay
                                // distinct.
                                groupActionTarget.value =
                                    GroupTarget(
                                        (item as HistoryListItem.Header)
                                            .name,
                                        (item as HistoryListItem.Header)
                                            .characterCardName
                                    )
                                // Written after the target, so the flag is only raised once a
                                // target exists.
                                hasLongPressedGroup.value = true
                            }
    }
}
