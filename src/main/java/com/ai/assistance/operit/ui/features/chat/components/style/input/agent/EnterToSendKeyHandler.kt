/*
 * Decides what an Enter key press does in the chat input: the class is itself a (KeyEvent) ->
 * Boolean, so it can be passed directly as a key handler, and it forwards its captured flags and
 * callbacks to handleEnterSendAction.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.agent

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class EnterToSendKeyHandler(
        private val enableEnterToSend: Boolean,
        private val canSendMessage: Boolean,
        private val showQueueAction: Boolean,
        private val onQueueMessage: () -> Unit,
        private val setShowAttachmentPanel: (Boolean) -> Unit,
        private val isOverTokenLimit: Boolean,
        private val showTokenLimitDialog: MutableState<Boolean>,
        private val onSendMessage: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only an unshifted Enter key-down passes, so one press acts once and Shift+Enter is left
        // unconsumed.
        if (!enableEnterToSend ||
                        event.type != KeyEventType.KeyDown ||
                        event.key != Key.Enter ||
                        event.isShiftPressed
        ) {
            return false
        }
        handleEnterSendAction(
                canSendMessage,
                showQueueAction,
                onQueueMessage,
                setShowAttachmentPanel,
                isOverTokenLimit,
                showTokenLimitDialog,
                onSendMessage
        )
        // True marks the Enter press as consumed.
        return true
    }
}
