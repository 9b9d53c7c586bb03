/*
 * Callback that forwards a visibility flag to updateAttachmentPanelState, so the view model's
 * panel state follows whatever value the caller reports.
 */
package com.ai.assistance.operit.ui.features.chat.screens

import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel

class AIChatScreenKt_AIChatScreen_29_1_2_37 internal constructor(private val actualViewModel: ChatViewModel) : Function1<Boolean, Unit> {
    override fun invoke(visible: Boolean) {
        actualViewModel.updateAttachmentPanelState(visible)
    }
}
