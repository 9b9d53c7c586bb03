/*
 * Deletes the current chat's messages picked by list index. Each index is turned into that
 * message's timestamp in the current history, and the history delegate deletes by timestamp rather
 * than by position.
 */
package com.ai.assistance.operit.ui.features.chat.viewmodel

import com.ai.assistance.operit.R
import com.ai.assistance.operit.util.AppLogger

class DeleteMessagesAction(
    private val indices: Set<Int>,
    private val viewModel: ChatViewModel
) {
    suspend fun run() {
        AppLogger.d("ChatViewModel", "准备批量删除消息，索引: $indices")
        val chatId = viewModel.chatHistoryDelegate.currentChatId.value
        if (chatId == null) {
            viewModel.uiStateDelegate.showToast(viewModel.context.getString(R.string.chat_no_active_conversation))
            return
        }
        val history = viewModel.chatHistoryDelegate.chatHistory.value
        // Indices are visited highest first, so for the set {1, 4} the list holds history[4]'s
        // timestamp, then history[1]'s.
        val timestamps =
            indices
                .sortedDescending()
                .map { index ->
                    history.getOrNull(index)?.timestamp
                        ?: run {
                            AppLogger.w(
                                "ChatViewModel",
                                "批量删除消息索引无效: index=$index, historySize=${history.size}"
                            )
                            viewModel.uiStateDelegate.showErrorMessage(
                                viewModel.context.getString(R.string.chat_invalid_message_index)
                            )
                            // This return leaves run() itself, because map and run are inline, so
                            // one bad index cancels the whole batch before anything is deleted.
                            return
                        }
                }
        viewModel.chatHistoryDelegate.deleteMessagesByTimestamps(chatId, timestamps)
        AppLogger.d("ChatViewModel", "批量删除完成")
    }
}
