/*
 * Zero-argument callback that asks the chat view model to capture screen content, holding only
 * that view model reference.
 */
package com.ai.assistance.operit.ui.features.chat.screens

import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel

class AIChatScreenKt_AIChatScreen_29_1_2_32 internal constructor(private val actualViewModel: ChatViewModel) : Function0<Unit> {
    override fun invoke() {
        actualViewModel.captureScreenContent()
    }
}
