/*
 * Closes both popups, then inverts the attachment panel: the caller passes its current visibility
 * as a plain value and a setter to apply the opposite.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.agent

import androidx.compose.runtime.MutableState

fun ClosePopupsAndToggleAttachmentPanel(
        showModelSelectorPopup: MutableState<Boolean>,
        showExtraSettingsPopup: MutableState<Boolean>,
        setShowAttachmentPanel: (Boolean) -> Unit,
        showAttachmentPanel: Boolean
) {
    showModelSelectorPopup.value = false
    showExtraSettingsPopup.value = false
    setShowAttachmentPanel(!showAttachmentPanel)
}
