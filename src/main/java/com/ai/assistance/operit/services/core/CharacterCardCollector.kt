/*
 * Whenever a character card is emitted, asks the delegate to resync the current chat's opening
 * statement.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.CharacterCard

import kotlinx.coroutines.flow.FlowCollector

internal class CharacterCardCollector(
    private val delegate: ChatHistoryDelegate
) : FlowCollector<CharacterCard> {
    override suspend fun emit(value: CharacterCard) {
        // With no current chat ID, the emission is ignored.
        val chatId = delegate._currentChatId.value ?: return
        delegate.syncOpeningStatementIfNoUserMessage(chatId)
    }
}
