/*
 * Starts editing a user message by calling onSelectMessageToEdit with the index, the message and
 * the fixed role string "user", then closes the context menu.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.ChatMessage

internal class ChatAreaEditUserMessageAction(
    private val onSelectMessageToEdit: ((Int, ChatMessage, String) -> Unit)?,
    private val index: Int,
    private val message: ChatMessage,
    private val showContextMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The AI-message action differs only in passing "ai" here.
        onSelectMessageToEdit?.invoke(index, message, "user")
        showContextMenu.value = false
    }
}
