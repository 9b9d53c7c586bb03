/*
 * Flips one character header between collapsed and expanded when it is tapped, by adding its key
 * to or removing it from a shared set of collapsed keys. The tap position is ignored.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlin.collections.minus
import kotlin.collections.plus

/**
 * item must be a HistoryListItem.CharacterHeader, or each cast in invoke throws
 * ClassCastException.
 */
class CharacterHeaderCollapseToggle(private val item: HistoryListItem, private val collapsedCharacters: MutableState<Set<String>>) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
                            // The set is never changed in place. A new set is assigned, so the
                            // MutableState notices the write and readers recompose.
                            collapsedCharacters.value = if (collapsedCharacters.value.contains(
                                    (item as
                                        HistoryListItem.CharacterHeader
                                        )
                                        .key
                                )
                            ) {
                                // For example, with {"a"} and key "a", the result is {}.
                                collapsedCharacters.value - (item as HistoryListItem.CharacterHeader)
                                    .key
                            } else {
                                // For example, with {"a"} and key "b", the result is {"a", "b"}.
                                collapsedCharacters.value + (item as HistoryListItem.CharacterHeader)
                                    .key
                            }
    }
}
