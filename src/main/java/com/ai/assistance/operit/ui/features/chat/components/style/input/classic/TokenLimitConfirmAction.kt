/*
 * Confirms the token limit dialog by clearing its shared visibility flag, then sending the
 * message.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import androidx.compose.runtime.MutableState

internal class TokenLimitConfirmAction(
    private val showTokenLimitDialog: MutableState<Boolean>,
    private val onSendMessage: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        // The dialog is closed before the send callback runs.
        showTokenLimitDialog.value = false
        onSendMessage()
    }
}
