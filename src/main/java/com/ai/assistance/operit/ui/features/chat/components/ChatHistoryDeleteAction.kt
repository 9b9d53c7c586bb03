/*
 * Invoking it passes the entry's chat id to onDeleteChat; entries other than Item throw
 * ClassCastException.
 */
package com.ai.assistance.operit.ui.features.chat.components

internal class ChatHistoryDeleteAction(
        private val onDeleteChat: (String) -> Unit,
        private val item: HistoryListItem
) : Function0<Unit> {
    override operator fun invoke() {
        onDeleteChat((item as HistoryListItem.Item).history.id)
    }
}
