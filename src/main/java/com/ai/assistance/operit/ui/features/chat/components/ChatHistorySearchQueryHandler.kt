/*
 * Forwards each search query it receives, unchanged, to the view model's chat history search
 * handler.
 */
package com.ai.assistance.operit.ui.features.chat.components

import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel

internal class ChatHistorySearchQueryHandler(
    private val viewModel: ChatViewModel
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.onChatHistorySearchQueryChange(query)
    }
}
