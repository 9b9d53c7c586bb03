/*
 * Sends only the message's content string to the optional onSpeakMessage callback, then closes the
 * context menu.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.ChatMessage

internal class ChatAreaSpeakMessageAction(
    private val onSpeakMessage: ((String) -> Unit)?,
    private val message: ChatMessage,
    private val showContextMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Unlike the copy action, the content is not passed through cleanXmlTags first.
        onSpeakMessage?.invoke(message.content)
        showContextMenu.value = false
    }
}
