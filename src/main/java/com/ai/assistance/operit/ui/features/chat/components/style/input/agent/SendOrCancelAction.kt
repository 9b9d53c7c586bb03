/*
 * Takes one branch per call, checked in priority order: cancel while processing; otherwise, if a
 * message can be sent, either send it or flag the token-limit dialog; otherwise hand fullscreen
 * floating mode to the view model.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.agent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel
import com.ai.assistance.operit.ui.floating.FloatingMode

// 发送或取消消息
private fun SendOrCancelAction(
        isProcessing: Boolean,
        onCancelMessage: () -> Unit,
        canSendMessage: Boolean,
        isOverTokenLimit: Boolean,
        showTokenLimitDialog: MutableState<Boolean>,
        onSendMessage: () -> Unit,
        setShowAttachmentPanel: (Boolean) -> Unit,
        actualViewModel: ChatViewModel,
        voicePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
        colorScheme: ColorScheme,
        typography: Typography
) {
    if (isProcessing) {
        onCancelMessage()
    } else if (canSendMessage) {
        // Over the limit, nothing is sent and the attachment panel is left as it was.
        if (isOverTokenLimit) {
            showTokenLimitDialog.value = true
        } else {
            onSendMessage()
            setShowAttachmentPanel(false)
        }
    } else {
        // The voice permission launcher and theme values are passed on only in this branch.
        actualViewModel.onFloatingButtonClick(
                FloatingMode.FULLSCREEN,
                voicePermissionLauncher,
                colorScheme,
                typography
        )
    }
}
