/*
 * Callback that takes a file path string and hands it unchanged to handleAttachment on the chat
 * view model; the path is not checked here.
 */
package com.ai.assistance.operit.ui.features.chat.screens

import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel

class AIChatScreenKt_AIChatScreen_29_1_2_4 internal constructor(private val actualViewModel: ChatViewModel) : Function1<String, Unit> {
    override fun invoke(filePath: String) {
        actualViewModel.handleAttachment(filePath)
    }
}
