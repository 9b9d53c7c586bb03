/*
 * Fetches the card for the current active id and that id's saved chat history, and returns both as
 * a pair. The card may be null when the id resolves to nothing. The id is read from state
 * separately for each lookup.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.PersonaCardChatHistoryManager

internal suspend fun CharacterCardsReviewLoadCard(
    characterCardManager: CharacterCardManager,
    chatHistoryManager: PersonaCardChatHistoryManager,
    activeCardIdState: androidx.compose.runtime.MutableState<String>
): Pair<CharacterCard?, List<PersonaCardChatHistoryManager.ChatMessage>> {
    val loadedCard = characterCardManager.getCharacterCard(activeCardIdState.value)
    val messages = chatHistoryManager.loadChatHistory(activeCardIdState.value)
    return loadedCard to messages
}
