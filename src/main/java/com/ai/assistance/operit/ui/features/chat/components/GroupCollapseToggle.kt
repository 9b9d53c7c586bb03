/*
 * Toggles a group header between collapsed and expanded on tap, by adding its key to or removing
 * it from the shared set of collapsed group keys.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlin.collections.minus
import kotlin.collections.plus

/**
 * item must be a HistoryListItem.Header, or invoke throws ClassCastException.
 */
class GroupCollapseToggle(private val item: HistoryListItem, private val collapsedGroups: MutableState<Set<String>>) : (Offset) -> Unit {
    /**
     * Offset is unused. Every tap toggles, whatever the header's name.
     */
    override fun invoke(offset: Offset) {
                            // Always handle collapse/expand tap
                            collapsedGroups.value = if (collapsedGroups.value.contains(
                                    (item as
                                        HistoryListItem.Header
                                        )
                                        .key
                                )
                            ) {
                                // A new set replaces the old one, so state readers recompose. For
                                // example, {"g1","g2"} minus "g1" gives {"g2"}.
                                collapsedGroups.value - (item as HistoryListItem.Header)
                                    .key
                            } else {
                                // Adding a key that is already present cannot happen on this
                                // branch, since the contains check routed it here only when
                                // absent.
                                collapsedGroups.value + (item as HistoryListItem.Header)
                                    .key
                            }
    }
}
