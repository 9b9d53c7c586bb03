/*
 * Menu action that passes the message's timestamp, not its list index, to the optional
 * onCreateBranch callback, then hides the context menu.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.ChatMessage

internal class ChatAreaCreateBranchAction(
    private val onCreateBranch: ((Long) -> Unit)?,
    private val message: ChatMessage,
    private val showContextMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onCreateBranch?.invoke(message.timestamp)
        showContextMenu.value = false
    }
}
