/*
 * Installs tap handling on a group header that merges two behaviours. A long press marks the group
 * as the action target, and a tap toggles its collapsed state. Both handlers cast item to
 * HistoryListItem.Header, so any other item type throws once a gesture fires. State is shared
 * through the MutableState arguments, which other code reads.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * detectTapGestures suspends and keeps handling gestures until the pointer-input coroutine is
 * cancelled. A gesture recognised as a long press does not also fire onTap, so one press never
 * both targets and toggles.
 */
suspend fun PointerInputScope.detectGroupTapGestures(item: HistoryListItem, ungroupedText: String, groupActionTarget: MutableState<GroupTarget?>, hasLongPressedGroup: MutableState<Boolean>, collapsedGroups: MutableState<Set<String>>) = detectTapGestures(onLongPress = {
                            // Handle long press, but only for actual groups
                            if ((item as HistoryListItem.Header)
                                    .name != ungroupedText
                            ) {
                                // Skipped when the header name equals ungroupedText, so the
                                // ungrouped bucket never becomes an action target.
                                groupActionTarget.value =
                                    GroupTarget(
                                        (item as HistoryListItem.Header)
                                            .name,
                                        (item as HistoryListItem.Header)
                                            .characterCardName
                                    )
                                // Stays true after it is set. This code never clears it.
                                hasLongPressedGroup.value = true
                            }
                        }, onTap = {
                            // Always handle collapse/expand tap
                            collapsedGroups.value = if (collapsedGroups.value.contains(
                                    (item as
                                        HistoryListItem.Header
                                        )
                                        .key
                                )
                            ) {
                                // Collapsed becomes expanded. For example, {"g"} becomes {}.
                                collapsedGroups.value - (item as HistoryListItem.Header)
                                    .key
                            } else {
                                // Expanded becomes collapsed. For example, {} becomes {"g"}. A new
                                // set is assigned, so recomposition follows.
                                collapsedGroups.value + (item as HistoryListItem.Header)
                                    .key
                            }
                        })
