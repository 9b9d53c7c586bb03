/*
 * Hands the whole message to the optional onReplyToMessage callback, then hides the context menu.
 * A null callback only hides the menu.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.ChatMessage

internal class ChatAreaReplyMessageAction(
    private val onReplyToMessage: ((ChatMessage) -> Unit)?,
    private val message: ChatMessage,
    private val showContextMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onReplyToMessage?.invoke(message)
        showContextMenu.value = false
    }
}
