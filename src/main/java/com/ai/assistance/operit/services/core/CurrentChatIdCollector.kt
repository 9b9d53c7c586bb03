/*
 * Applies each emitted chat ID to the delegate: a non-null ID that differs from the current one
 * becomes current and has its messages loaded.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.util.AppLogger

import kotlinx.coroutines.flow.FlowCollector

class CurrentChatIdCollector(
    private val delegate: ChatHistoryDelegate
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        if (value != null && value != delegate._currentChatId.value) {
            AppLogger.d(
                "ChatHistoryDelegate",
                "检测到聊天ID变化: ${delegate._currentChatId.value} -> $value"
            )
            delegate._currentChatId.value = value
            delegate.loadChatMessages(value)
        } else if (value == null && delegate._currentChatId.value == null) {
            AppLogger.d("ChatHistoryDelegate", "首次初始化，没有当前聊天")
        }
    }
}
