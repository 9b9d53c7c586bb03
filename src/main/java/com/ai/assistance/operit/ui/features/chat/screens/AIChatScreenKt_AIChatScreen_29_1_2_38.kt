/*
 * Zero-argument callback that calls clearReplyToMessage on the chat view model and keeps no state
 * of its own.
 */
package com.ai.assistance.operit.ui.features.chat.screens

import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel

class AIChatScreenKt_AIChatScreen_29_1_2_38 internal constructor(private val actualViewModel: ChatViewModel) : Function0<Unit> {
    override fun invoke() {
        actualViewModel.clearReplyToMessage()
    }
}
