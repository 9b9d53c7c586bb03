/*
 * Logs the index, then passes it straight to the history delegate's deleteMessagesFrom with no
 * range check here.
 */
package com.ai.assistance.operit.ui.features.chat.viewmodel

import com.ai.assistance.operit.util.AppLogger

class DeleteMessagesFromAction(
    private val index: Int,
    private val viewModel: ChatViewModel
) {
    suspend fun run() {
        AppLogger.d("ChatViewModel", "准备从索引 $index 开始删除后续消息")
        viewModel.chatHistoryDelegate.deleteMessagesFrom(index)
    }
}
