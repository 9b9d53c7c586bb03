/*
 * Sets a group header's accessibility description to its name followed by a state word.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/**
 * Private to this file. item must be a Header, or invoke throws ClassCastException.
 */
private class HeaderDescriptionSemantics(private val item: HistoryListItem, private val stateDescription: String) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
                                // For example, name "Work" with state "collapsed" reads "Work,
                                // collapsed".
                                semantics.contentDescription =
                                    (item as HistoryListItem.Header).name + ", " + stateDescription
    }
}
