/*
 * Starts editing an AI message by calling onSelectMessageToEdit with the index, the message and
 * the fixed role string "ai", then closes the context menu.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.ChatMessage

internal class ChatAreaEditAiMessageAction(
    private val onSelectMessageToEdit: ((Int, ChatMessage, String) -> Unit)?,
    private val index: Int,
    private val message: ChatMessage,
    private val showContextMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The user-message action differs only in passing "user" here.
        onSelectMessageToEdit?.invoke(index, message, "ai")
        showContextMenu.value = false
    }
}
