/*
 * Callback that takes a file path string and passes it unchanged to removeAttachment on the chat
 * view model, without checking it here.
 */
package com.ai.assistance.operit.ui.features.chat.screens

import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel

class AIChatScreenKt_AIChatScreen_29_1_2_5 internal constructor(private val actualViewModel: ChatViewModel) : Function1<String, Unit> {
    override fun invoke(filePath: String) {
        actualViewModel.removeAttachment(filePath)
    }
}
