/*
 * Sets the accessibility content description of a character header row to the header's name and a
 * caller-supplied state text, joined by a comma.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.ui.semantics.contentDescription

class CharacterHeaderSemantics(
    private val item: HistoryListItem,
    private val stateDescription: String
) : (androidx.compose.ui.semantics.SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: androidx.compose.ui.semantics.SemanticsPropertyReceiver) {
        // The cast throws if item is not a CharacterHeader. For example, name "Ana" and state
        // "expanded" give "Ana, expanded".
        semantics.contentDescription =
            "${(item as HistoryListItem.CharacterHeader).name}, $stateDescription"
    }
}
