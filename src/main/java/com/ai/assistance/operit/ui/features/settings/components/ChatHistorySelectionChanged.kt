/*
 * Checkbox callback that works out the next selection from the set it captured and passes the
 * result to onSelectionChanged.
 */
package com.ai.assistance.operit.ui.features.settings.components

import com.ai.assistance.operit.data.model.ChatHistory

internal class ChatHistorySelectionChanged(
    private val onSelectionChanged: (Set<String>) -> Unit,
    private val selectedChatIds: Set<String>,
    private val history: ChatHistory,
) : (Boolean) -> Unit {
    override fun invoke(selected: Boolean) {
        onSelectionChanged(
            if (selected) {
                // Set plus returns a new set, so checking an id that is already present yields an
                // equal set with no duplicate.
                selectedChatIds + history.id
            } else {
                selectedChatIds - history.id
            },
        )
    }
}
