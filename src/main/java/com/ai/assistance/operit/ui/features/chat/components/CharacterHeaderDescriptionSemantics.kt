/*
 * Builds a screen-reader label for a character header from its name and a caller-supplied state
 * word.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/**
 * Private, so usable only within this file. item must be a CharacterHeader, or invoke throws.
 */
private class CharacterHeaderDescriptionSemantics(private val item: HistoryListItem, private val stateDescription: String) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
                                        // For example, name "Alice" with state "expanded" reads
                                        // "Alice, expanded".
                                        semantics.contentDescription =
                                            (item as HistoryListItem.CharacterHeader).name + ", " + stateDescription
    }
}
