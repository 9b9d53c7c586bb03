/*
 * Passes the message's index and the message itself to the optional onInsertSummary callback, then
 * closes the context menu. As a no-argument function, it works as a click handler.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.ChatMessage

internal class ChatAreaInsertSummaryAction(
    private val onInsertSummary: ((Int, ChatMessage) -> Unit)?,
    private val index: Int,
    private val message: ChatMessage,
    private val showContextMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onInsertSummary?.invoke(index, message)
        showContextMenu.value = false
    }
}
