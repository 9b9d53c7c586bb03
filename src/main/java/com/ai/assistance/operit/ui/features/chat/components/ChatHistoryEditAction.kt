/*
 * Invoking it stores the entry's ChatHistory in chatToEdit, so composables reading that state
 * recompose; non-Item entries throw ClassCastException.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.ChatHistory

internal class ChatHistoryEditAction(
        private val item: HistoryListItem,
        private val chatToEdit: MutableState<ChatHistory?>
) : Function0<Unit> {
    override operator fun invoke() {
        chatToEdit.value = (item as HistoryListItem.Item).history
    }
}
