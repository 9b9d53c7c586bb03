/*
 * Suspends until the delegate's current chat ID equals chatId, then returns it, so callers can
 * wait for a switch to take effect.
 */
package com.ai.assistance.operit.services.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

private class ChatSwitchLoader(
    private val delegate: ChatHistoryDelegate,
    private val chatId: String
) {
    suspend operator fun invoke(scope: CoroutineScope): String? {
        return delegate._currentChatId.first { it == chatId }
    }
}
