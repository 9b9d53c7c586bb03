/*
 * Callback that takes a photo Uri and hands it unchanged to handleTakenPhoto on the chat view
 * model, with no checks here.
 */
package com.ai.assistance.operit.ui.features.chat.screens

import android.net.Uri
import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel

class AIChatScreenKt_AIChatScreen_29_1_2_36 internal constructor(private val actualViewModel: ChatViewModel) : Function1<Uri, Unit> {
    override fun invoke(uri: Uri) {
        actualViewModel.handleTakenPhoto(uri)
    }
}
