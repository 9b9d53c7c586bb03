/*
 * Callback that receives an AttachmentInfo and passes it straight to insertAttachmentReference on
 * the chat view model; this class adds no checks and keeps no state besides that view model.
 */
package com.ai.assistance.operit.ui.features.chat.screens

import com.ai.assistance.operit.data.model.AttachmentInfo
import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel

class AIChatScreenKt_AIChatScreen_29_1_2_6 internal constructor(private val actualViewModel: ChatViewModel) : Function1<AttachmentInfo, Unit> {
    override fun invoke(attachment: AttachmentInfo) {
        actualViewModel.insertAttachmentReference(attachment)
    }
}
