/*
 * Adapts the view model's hideMentionSuggestionPanel call into a () -> Unit callback object.
 */
package com.ai.assistance.operit.ui.features.chat.screens

import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel

class HideMentionSuggestionPanel(
    private val viewModel: ChatViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.hideMentionSuggestionPanel()
    }
}
