/*
 * Switches the local chat to the given history, skipped when there is no chat core, then always
 * calls the dismiss callback.
 */
package com.ai.assistance.operit.ui.floating.ui.window.screen

import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.services.ChatServiceCore

class SwitchChatAndDismiss(
    private val chatCore:  ChatServiceCore?,
    private val history: ChatHistory,
    private val onDismiss: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        chatCore?.switchChatLocal(history.id)
        onDismiss()
    }
}
